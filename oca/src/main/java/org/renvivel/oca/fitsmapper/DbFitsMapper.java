package org.renvivel.oca.fitsmapper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.renvivel.oca.data.MetaColumn;
import org.renvivel.oca.data.MetaTable;
import org.renvivel.oca.data.ObsColumnsDAO;
import org.renvivel.oca.data.ObsTablesDAO;

/**
 * This mapper consist of a set of functions that give an answer to the following question: "What is the DB column/SQL type associated with the keyword X in instrument Y?"
 * The object is built from a set of DB tables and columns, that are the metadata tables and columns.
 */
public abstract class DbFitsMapper {

	/////////////////
	// Members
	/////////////////
	/**
	 * The key is the instrument name and the value is a Vector of MetaTables.
	 */
	protected Hashtable tables;

	/**
	 * Hash of MetaColumns. The key is the "table name + fits keyword"
	 */
	protected Hashtable columnsFromKW;

	/**
	 * Hash of MetaColumns. The key is the "table name + column name"
	 */
	protected Hashtable columnsFromColumnName;

	/////////////////
	// Methods
	/////////////////

	/**
	 * Gets the column name from the raw tables for a keyword belonging to an instrument.
	 */
	public String getColumn (String instrument, String keyword) throws DbFitsMapperException {
		String column = null;	// The name of the column to be returned.

		// Find the column.
		MetaColumn cl = null;
		// tables is filled by the subclass load(). An instrument with no tables raises the
		// exception instead of returning null.
		Vector vTab = (Vector) tables.get(instrument);
		if(vTab == null)
			throw new DbFitsMapperException("No table found for instrument " + instrument + " and keyword "+keyword);
		// Tables are searched in load order, and the first table that holds the keyword wins.
		for (Iterator it = vTab.iterator(); it.hasNext();) {
			MetaTable tab = (MetaTable) it.next();
			String tname = tab.getName();
			cl = (MetaColumn) columnsFromKW.get(tname+keyword);
			if(cl != null)
				break;
		}
		if(cl == null)
			throw new DbFitsMapperException("No column found for instrument " + instrument + " and keyword "+keyword);
		column = cl.getName();

		return column;
	}

	/**
	 * Gets the table name from the raw tables for a keyword belonging to an instrument.
	 */
	public String getTable (String instrument, String keyword) throws DbFitsMapperException {
		String table = null;	// The name of the table where the column is found.

		// Find the column.
		MetaColumn cl = null;
		Vector vTab = (Vector) tables.get(instrument);
		if(vTab == null)
			throw new DbFitsMapperException("No table found for instrument " + instrument + " and keyword "+keyword);
		// The scan order matches getColumn(), so both methods settle on the same table. table is
		// meaningful only when cl is not null.
		for (Iterator it = vTab.iterator(); cl == null && it.hasNext();) {
			MetaTable tab = (MetaTable) it.next();
			table = tab.getName();
			cl = (MetaColumn) columnsFromKW.get(table+keyword);
			if(cl != null)
				break;
		}
		if(cl == null)
			throw new DbFitsMapperException("No column found for keyword "+keyword+" and instrument " + instrument);

		return table;
	}

	/**
	 * Gets the concatenated table name and column name from the raw tables for a keyword belonging to an instrument.
	 */
	public String getTableAndColumn (String instrument, String keyword) throws DbFitsMapperException {
		String column = null;	// The name of the column to be returned.
		String table = null;	// The name of the table where the column is found.

		// Find the keyword.
		table = getTable (instrument, keyword);
		// This repeats the table scan. Both lookups throw DbFitsMapperException rather than return
		// null when nothing is found.
		column = getColumn (instrument, keyword);
		if (table == null || column == null)
			throw new DbFitsMapperException("keyword " + keyword + " does not exist in DB");

		// Return the result.
		return (table + "." + column);
	}

	/**
	 * Add a table to the FitsMapper, with explicit parameters.
	 */
	public void addTable (String tablename, String instrument) {

		// No duplicate check is made. Adding an existing table name appends another entry, and
		// lookups use the first match in Vector order.
		Vector vTab = (Vector) tables.get(instrument);

		// Create the metatable
		MetaTable t = ObsTablesDAO.getInstance().createObsTablesBean();

		// Copy values from the parameter.
		t.setName(tablename);
		t.setInstrume(instrument);
		
		// Add the metatable to the FitsMapper.
		if(vTab == null)
			vTab = new Vector();
		vTab.add(t);
		tables.put(instrument, vTab);
	}

	/**
	 * Add a column to the FitsMapper, with explicit parameters.
	 */
	public void addColumn (String keyword, String tablename, String columnname) {

		// Create the metacolumn
		MetaColumn c = ObsColumnsDAO.getInstance().createObsColumnsBean();

		// Init from the parameters.
		c.setKeyword(keyword);
		c.setTname(tablename);
		c.setName(columnname);

		// Add the metacolumn to the FitsMapper.
		String key = c.getTname() + c.getKeyword();	// Key is (TName, Keyword).
		String key2 = c.getTname() + c.getName();	// Key is (TName, ColumnName).
		// Any existing entry with the same concatenated key is replaced. The table name is not
		// checked against the tables hash.
		columnsFromKW.put(key, c);
		columnsFromColumnName.put(key2, c);
	}
}
