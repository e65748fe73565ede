package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.oca.data.JdbcConnectionException;
import org.renvivel.oca.data.MetaColumn;
import org.renvivel.oca.data.MetaTable;
import org.renvivel.oca.data.ObsColumnsDAO;
import org.renvivel.oca.data.ObsTablesDAO;

/**
 * This mapper consist of a set of functions that give an answer to the following question: "What is the DB column/SQL type associated with the keyword X in instrument Y?"
 * The object is built from a set of DB tables and columns, that are the metadata tables and columns.
 */
public class RawDbFitsMapper extends DbFitsMapper {

	/////////////////
	// Members
	/////////////////
	private static RawDbFitsMapper _instance;

	/////////////////
	// Constructor
	/////////////////
	public static synchronized RawDbFitsMapper getInstance() 
			throws SQLException, JdbcConnectionException {
		// This is a lazy singleton. synchronized makes load() run once; if load() throws,
		// _instance stays null and the next call tries again.
		if (_instance == null) {
			_instance = new RawDbFitsMapper();
		}
		return _instance;	
	}
	private RawDbFitsMapper() throws SQLException, JdbcConnectionException {
		load();
	}

	/////////////////
	// Methods
	/////////////////

	/**
	 * Loads the list of tables and columns from the RawDb.
	 */
	private void load() throws SQLException, JdbcConnectionException {
		//////////////////////////////////////////
		// Retrieving tables/columns
		//////////////////////////////////////////
		ObsTablesDAO obsTablesDAO = ObsTablesDAO.getInstance();
		// Hashtable rejects null keys and values, so a table with a null instrument makes put()
		// throw NullPointerException.
		tables = new Hashtable();	// NB: This hash returns null when the item is not there.
		MetaTable[] allObsTables = obsTablesDAO.loadAll();
		for (int t = 0; t < allObsTables.length; t++) {
			MetaTable currentTable = allObsTables[t];
			Vector vTab;
			String instrument = currentTable.getInstrume();
			if(tables.containsKey(instrument))
				vTab = (Vector) tables.get(instrument);
			else
				vTab = new Vector();
			vTab.add(currentTable);
			tables.put(instrument, vTab);
		}
		ObsColumnsDAO obsColumnsDAO = ObsColumnsDAO.getInstance();
		columnsFromKW = new Hashtable();		// Used to retrieve the column associated with a FITS keyword (TName,Keyword).
		columnsFromColumnName = new Hashtable();	// Used to retrieve the FITS keyword associated with a column (TName,ColumnName).
		MetaColumn[] allObsColumns = obsColumnsDAO.loadAll();
		for (int c = 0; c < allObsColumns.length; c++) {
			MetaColumn currentColumn = allObsColumns[c];
			// The keys are plain concatenation with no separator. A later column with the same key
			// replaces the earlier one in both hashes.
			String kw = currentColumn.getTname() + currentColumn.getKeyword();	// Key is (TName,Keyword).
			String cn = currentColumn.getTname() + currentColumn.getName();	// Key is (TName,ColumnName).
			columnsFromKW.put(kw, currentColumn);
			columnsFromColumnName.put(cn, currentColumn);
		}
	}
}
