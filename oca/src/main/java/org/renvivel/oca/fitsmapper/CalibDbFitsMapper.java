package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.oca.data.CalibColumnsDAO;
import org.renvivel.oca.data.CalibTablesDAO;
import org.renvivel.oca.data.JdbcConnectionException;
import org.renvivel.oca.data.MetaColumn;
import org.renvivel.oca.data.MetaTable;

/**
 * This mapper consist of a set of functions that give an answer to the following question: "What is the DB column/SQL type associated with the keyword X in instrument Y?"
 * The object is built from a set of DB tables and columns, that are the metadata tables and columns.
 */
public class CalibDbFitsMapper extends DbFitsMapper {

	/////////////////
	// Members
	/////////////////
	private static CalibDbFitsMapper _instance;

	/////////////////
	// Constructor
	/////////////////
	public static synchronized CalibDbFitsMapper getInstance() 
			throws SQLException, JdbcConnectionException {
		// This is a lazy singleton. synchronized makes load() run once; if load() throws,
		// _instance stays null and the next call tries again.
		if (_instance == null) {
			_instance = new CalibDbFitsMapper();
		}
		return _instance;	
	}
	private CalibDbFitsMapper() throws SQLException, JdbcConnectionException {
		load();
	}

	/////////////////
	// Methods
	/////////////////

	/**
	 * Loads the list of tables and columns from the calibration DB.
	 */
	private void load() throws SQLException, JdbcConnectionException {

		//////////////////////////////////////////
		// Retrieving tables/columns
		//////////////////////////////////////////
		// Load meta tables.
		CalibTablesDAO metaTablesDAO = CalibTablesDAO.getInstance();
		// Hashtable rejects null keys and values, so a table with a null instrument makes put()
		// throw NullPointerException.
		tables = new Hashtable();	// NB: This hash returns null when the item is not there.
		MetaTable[] allMetaTables = metaTablesDAO.loadAll();
		for (int t = 0; t < allMetaTables.length; t++) {
			MetaTable currentTable = allMetaTables[t];
			Vector vTab;
			String instrument = currentTable.getInstrume();
			if(tables.containsKey(instrument))
				vTab = (Vector) tables.get(instrument);
			else
				vTab = new Vector();
			// The put() is needed for a new Vector. For an existing one it stores the same
			// reference again.
			vTab.add(currentTable);
			tables.put(instrument, vTab);
		}

		// Load meta columns.
		CalibColumnsDAO metaColumnsDAO = CalibColumnsDAO.getInstance();
		columnsFromKW = new Hashtable();		// Used to retrieve the column associated with a FITS keyword (TName,Keyword).
		columnsFromColumnName = new Hashtable();	// Used to retrieve the FITS keyword associated with a column (TName,ColumnName).
		MetaColumn[] allMetaColumns = metaColumnsDAO.loadAll();
		for (int c = 0; c < allMetaColumns.length; c++) {
			MetaColumn currentColumn = allMetaColumns[c];
			// The keys are plain concatenation with no separator. A later row with the same key
			// replaces the earlier one in both hashes.
			String kw = currentColumn.getTname() + currentColumn.getKeyword();	// Key is (TName,Keyword).
			String cn = currentColumn.getTname() + currentColumn.getName();	// Key is (TName,ColumnName).
			columnsFromKW.put(kw, currentColumn);
			columnsFromColumnName.put(cn, currentColumn);
		}
	}
}
