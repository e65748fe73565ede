package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/** DAO manager to access the table calib_tables

 */
public class CalibTablesDAO {
    /** Id of field NAME */
    public static final int ID_NAME = 0;
    /** field type of NAME as jdbc type.
	 * @see java.sql.Types */
    public static final int TYPE_NAME = Types.VARCHAR;
    /** name of field NAME as String */
    public static final String NAME_NAME = "name";
    /** Id of field INSTRUME */
    public static final int ID_INSTRUME = 1;
    /** field type of INSTRUME as jdbc type.
	 * @see java.sql.Types */
    public static final int TYPE_INSTRUME = Types.VARCHAR;
    /** name of field INSTRUME as String */
    public static final String NAME_INSTRUME = "instrume";
    /** name of the table managed by this DAO */
    private static final String TABLE_NAME = "calib_tables";
    /** array of all tables fields names */
    private static final String[] FIELD_NAMES =
    { 
	TABLE_NAME + "." + NAME_NAME,
	TABLE_NAME + "." + NAME_INSTRUME,
    };
    /** String with all fields */
    private static final String ALL_FIELDS =  TABLE_NAME + "." + NAME_NAME + "," + TABLE_NAME + "." + NAME_INSTRUME;
    /** singleton instance to access this DAO class */
    private static CalibTablesDAO singleton = new CalibTablesDAO();
    /** Returns the default singleton instance to access this DAO
        @return the singleton instance
     */
    public synchronized static CalibTablesDAO getInstance() {
	return singleton;
    }//getInstance
    
    /** set the singleton instance to an extended classe' instance,
        that can have refined storage characteristics
    */
    public synchronized static void setInstance(CalibTablesDAO pObject) {
	// Callers that kept the earlier instance go on using it. Passing null makes getInstance return
	// null.
	singleton = pObject;
    }//setInstance
    
    /** Creates a new calib_tables bean
     */
    public MetaTable createCalibTablesBean() {
	// decodeRow builds every bean through this method, so an override here changes the type
	// returned by all loads.
	return new MetaTable();
    }//create bean
    
    /** Load all in a MetaTable[] bean array. */
    public MetaTable[] loadAll() throws SQLException, JdbcConnectionException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
	    ps = conn.prepareStatement(
		"SELECT " + ALL_FIELDS + " FROM " + TABLE_NAME,
		ResultSet.TYPE_SCROLL_INSENSITIVE,
		ResultSet.CONCUR_READ_ONLY);
            return loadByPreparedStatement(ps);
        } finally {
            // The statement is closed before the connection is handed back, on success and on
            // failure.
            getManager().close(ps);
            freeConnection(conn);
        }
    }//load all
    
    /** loads MetaTable bean objects into an array by the specified 'where' clause.
     * the 'where' clause must begin with the keyword 'where' as in
     * "where name = 'alic' order by age"
     * You must specifies the full 'where' statement.
     */
    public MetaTable[] loadByWhere(String where) throws SQLException, JdbcConnectionException {
	return loadByWhere(where, null);
    }
    
    /** loads MetaTable bean objects into an array by the specified 'where' clause.
     * the 'where' clause must begin with the keyword 'where' as in
     * "where name = 'alic' order by age"
     * You must specifies the full 'where' statement.
     * @param fieldsId  an array with the IDs of the fields to select.
     */
    public MetaTable[] loadByWhere(String where, int[] fieldsId) throws SQLException, JdbcConnectionException {
        String selectStr = null;
	if (fieldsId == null) {
	    // The where text is appended after a space, unchanged. An empty string selects the whole
	    // table.
	    selectStr = "select " + ALL_FIELDS + " from " + TABLE_NAME + " " + where;
	} else {	    
	    StringBuffer select = new StringBuffer(128);
	    select.append("select ");
	    for (int i = 0; i < fieldsId.length; i++) {
		if (i != 0) {
		    select.append(",");
		}
		// Each entry of fieldsId indexes FIELD_NAMES, so it must be 0 or 1. Any other value throws
		// ArrayIndexOutOfBoundsException before a connection is taken.
		select.append(FIELD_NAMES[fieldsId[i]]);
	    }
	    select.append(" from ");
	    select.append(TABLE_NAME);
	    select.append(" ");
	    select.append(where);
	    selectStr = select.toString();
	    select = null;
	}
	    
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
	ArrayList v = null;
        try {
            conn = getConnection();
            statement = conn.createStatement();
            rs = statement.executeQuery(selectStr);
	    v = new ArrayList();
	    while (rs.next()) {
		if (fieldsId == null) {
		    v.add(decodeRow(rs));
		} else {
		    v.add(decodeRow(rs, fieldsId));
		}
	    }
	    // The zero-length array only fixes the element type. No rows gives an empty array, never
	    // null.
	    return (MetaTable[]) v.toArray(new MetaTable[0]);
        } finally {
	    // Clearing only drops the list's references. The returned array still holds the beans.
	    if (v != null) {
		v.clear();
	    }
            // The result set and statement are closed together before the connection is handed
            // back.
            getManager().close(statement, rs);
            freeConnection(conn);
        }
    }//loadByWhere
    
    /** Delete all elements
     * @return the deleted elements number
     */
    public int deleteAll () throws SQLException, JdbcConnectionException {
	// The empty clause leaves the DELETE unrestricted, so every row is removed.
	return deleteByWhere("");
    }//deleteAll
    
    /** Delete all elements by a specified where clause string
     * the 'where' clause must begin with the keyword 'where' as in
     * "where gpibName = 'ABC'"
     * @return the deleted elements number
     */
    public int deleteByWhere (String where) throws SQLException, JdbcConnectionException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
	    ps = conn.prepareStatement("DELETE FROM " + TABLE_NAME + " " + where);
            return ps.executeUpdate();
        } finally {
            getManager().close(ps);
            freeConnection(conn);
        }
    }//deleteByWhere

    /** creates or rewrites a calib_tables record */
    public MetaTable save(MetaTable pValue) throws SQLException, JdbcConnectionException {
        Connection conn = null;
        PreparedStatement ps = null;
        StringBuffer sql = null;
        try {
            conn = getConnection();
            int updateCursor = 0;
            int paramCount = 0;
            if (pValue.isNew()) {
                beforeInsert(pValue);
                paramCount = 0;
                sql = new StringBuffer("INSERT into ");
                sql.append(TABLE_NAME).append(" (");
		if (pValue.isNameModified()) {
		    if (paramCount > 0) {
			sql.append(",");
		    }
		    sql.append(NAME_NAME);
		    paramCount++;
		}
		if (pValue.isInstrumeModified()) {
		    if (paramCount > 0) {
			sql.append(",");
		    }
		    sql.append(NAME_INSTRUME);
		    paramCount++;
		}
		sql.append(") values (");
                // With no modified field, both the column list and the value list are empty.
                if (paramCount > 0) {
                    sql.append("?");
                    for (int i = 1; i < paramCount; i++) {
                        sql.append(",?");
                    }
                }
                sql.append(")");
                ps = conn.prepareStatement(sql.toString());
		// Parameters are bound in the same order and under the same flags used to build the column
		// list, so each cursor position matches its column.
		if (pValue.isNameModified()) {
		    updateCursor++;
		    ps.setString(updateCursor, pValue.getName());
		}
		if (pValue.isInstrumeModified()) {
		    updateCursor++;
		    ps.setString(updateCursor, pValue.getInstrume());
		}
                ps.executeUpdate();
		//set the new flag
                pValue.isNew(false);
                pValue.resetIsModified();
		afterInsert(pValue);
	    } else {
		//create the sql
                beforeUpdate(pValue);
		sql = new StringBuffer("UPDATE ");
		sql.append(TABLE_NAME).append(" SET ");
		paramCount = 0;
		if (pValue.isNameModified()) {
		    // Here paramCount only marks that a first column has been written (0 or 1). It is not
		    // a count.
		    if (paramCount != 0) {
			sql.append(",");
		    } else {
			paramCount = 1;
		    }
		    sql.append(NAME_NAME).append("=?");
		}
		if (pValue.isInstrumeModified()) {
		    if (paramCount != 0) {
			sql.append(",");
		    } else {
			paramCount = 1;
		    }
		    sql.append(NAME_INSTRUME).append("=?");
		}
		// the row is found by the values it held when the bean was last read or written
		DbConnManager.appendWhere(sql, FIELD_NAMES, pValue.storedValues, pValue.storedKnown);
		ps = conn.prepareStatement(sql.toString(),
					   ResultSet.TYPE_SCROLL_INSENSITIVE,
					   ResultSet.CONCUR_READ_ONLY);

		//update the statement
                updateCursor = 0;
		if (pValue.isNameModified()) {
		    updateCursor++;
		    ps.setString(updateCursor, pValue.getName());
		}
		if (pValue.isInstrumeModified()) {
		    updateCursor++;
		    ps.setString(updateCursor, pValue.getInstrume());
		}

		DbConnManager.setWhere(ps, updateCursor, pValue.storedValues, pValue.storedKnown);

                //reset the modified flags
		if (updateCursor != 0) {
		    ps.executeUpdate();
		    pValue.resetIsModified();
		    afterUpdate(pValue);
		}
	    }
        } finally {
            getManager().close(ps);
            freeConnection(conn);
        }
	return pValue;
    }//save

    /** creates or rewrites an array of calib_tables records. */
    public MetaTable[] save(MetaTable[] pValue) throws SQLException, JdbcConnectionException {
	// Each record is saved with its own statement. An exception stops the loop with the earlier
	// records already stored. The beans are updated in place, and the same array is returned.
	for (int i = 0; i < pValue.length; i++) {
	    save(pValue[i]);
	}
	return pValue;
    }//save
    
    /** loads a MetaTable by the
     * pObject object passed as a template. (using the 'equals all' semantic)
     * @return null if the record is not found else the MetaTable instance.
     */
    public MetaTable loadUniqueUsingTemplate (MetaTable pValue) throws SQLException, JdbcConnectionException {
	MetaTable[] values = loadUsingTemplate(pValue);
	// No match returns null, and more than one match throws, so callers can depend on getting at
	// most one bean.
	if (values.length == 0) {
	    return null;
	} else if (values.length > 1) {
	    throw new SQLException("More than one element !!");
	} else {
	    return values[0];
	}
    }//loadUnique

    /** loads MetaTable bean objects into an array with the specified template.
     * @return the found elements into an array whith 0 lentgh
     * if no bean was found (no exception is thrown)
     */
    public MetaTable[] loadUsingTemplate (MetaTable pValue) throws SQLException, JdbcConnectionException {
        Connection conn = null;
        PreparedStatement ps = null;
	StringBuffer sql = new StringBuffer("");
	String selectStr = null;
	StringBuffer select = new StringBuffer("SELECT ");
	select.append(ALL_FIELDS).append(" from ").append(TABLE_NAME).append(" WHERE ");
	StringBuffer where = new StringBuffer("");
        try {
	    // set the where clause values from the pObject
	    int paramCount = 0;
	    if (pValue.isNameModified()) {
		paramCount++;
		where.append(where.length() == 0 ? " " : " AND ").append(NAME_NAME).append("= ?");
	    }
	    if (pValue.isInstrumeModified()) {
		paramCount++;
		where.append(where.length() == 0 ? " " : " AND ").append(NAME_INSTRUME).append("= ?");
	    }
	    // Throws before a connection is taken, because an empty condition list would leave a bare
	    // WHERE.
	    if (paramCount == 0) {
		//like a select all !
		throw new SQLException("The pObject to look for is invalid : not initialized !");
	    }

	    selectStr = select.append(where).toString();
            conn = getConnection();
	    // prepare the statement
	    ps = conn.prepareStatement(selectStr,
				       ResultSet.TYPE_SCROLL_INSENSITIVE,
				       ResultSet.CONCUR_READ_ONLY);	
	    // set parameters
	    int cursor = 0;
	    if (pValue.isNameModified()) {
		cursor++;
		ps.setString(cursor, pValue.getName());
	    }
	    if (pValue.isInstrumeModified()) {
		cursor++;
		ps.setString(cursor, pValue.getInstrume());
	    }
	
	    // execute the prepared statement
	    ps.executeQuery();	
            return loadByPreparedStatement(ps);
        } finally {
            getManager().close(ps);
            freeConnection(conn);
        }
    }//loadUsingTemplate

    /** Delete all elements which match the specified template.
     * @return the deleted elements number
     */
    public int deleteUsingTemplate (MetaTable pValue) throws SQLException, JdbcConnectionException {
        Connection conn = null;
        PreparedStatement ps = null;
	StringBuffer sql = null;
        try {
	    int paramCount = 0;
	    sql = new StringBuffer("DELETE FROM ");
	    sql.append(TABLE_NAME).append(" WHERE ");
	    paramCount = 0;
	    // This template is selected by the initialized flags, while the load and count templates
	    // use the modified flags.
	    if (pValue.isNameInitialized()) {
		if (paramCount > 0) {
		    sql.append(" AND ");
		}
		sql.append(NAME_NAME).append("=?");
		paramCount++;
	    }
	    if (pValue.isInstrumeInitialized()) {
		if (paramCount > 0) {
		    sql.append(" AND ");
		}
		sql.append(NAME_INSTRUME).append("=?");
		paramCount++;
	    }

	    if (paramCount == 0) {
		throw new SQLException("The pObject to delete is invalid : not initialized !");
	    }
            conn = getConnection();
	    ps = conn.prepareStatement(sql.toString(),
				       ResultSet.TYPE_SCROLL_INSENSITIVE,
				       ResultSet.CONCUR_READ_ONLY);
	
	    //update the statement
	    int updateCursor = 0;
	    if (pValue.isNameInitialized()) {
		updateCursor++;
		ps.setString(updateCursor, pValue.getName());
	    }
	    if (pValue.isInstrumeInitialized()) {
		updateCursor++;
		ps.setString(updateCursor, pValue.getInstrume());
	    }

            return ps.executeUpdate();
        } finally {
            getManager().close(ps);
            freeConnection(conn);
        }

    }//deleteUsingTemplate

    /** counts all elements into this DAO data base access.*/
    public int countAll () throws SQLException, JdbcConnectionException {
        return countWhere("");
    }//countAll
    
    /** counts all elements  into this DAO data base access for the specified 
     * 'where' clause.
     * @return the count result
     */
    public int countWhere(String where) throws SQLException, JdbcConnectionException {
        // The count column is aliased MCOUNT because it is read by that name, here and in
        // countByPreparedStatement.
        String selectStr = "select count(*) as MCOUNT from " + TABLE_NAME + " " + where;

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
	    int res = -1;
            conn = getConnection();
            statement = conn.createStatement();
            rs = statement.executeQuery(selectStr);
	    if (rs.next()) {
		res = rs.getInt("MCOUNT");
	    }
	    // -1 stays only when the query returns no row, since count(*) is never negative. That case
	    // is turned into an SQLException.
	    if (res != -1) {
		return res;
	    } else {
		throw new SQLException("Error in countWhere");
	    }
        } finally {
            getManager().close(statement, rs);
            freeConnection(conn);
        }
    }//countWhere
    
    /** counts the result of the execution of a prepared statement:
     * executes the statement and uses the result set count(*) field.
     */
    int countByPreparedStatement (PreparedStatement ps) throws SQLException {
	// The statement must return a column aliased MCOUNT, and its first row supplies the result.
	int res = -1;
	ResultSet rs = null;
        try {
            rs = ps.executeQuery();
	    if (rs.next()) {
		res = rs.getInt("MCOUNT");
	    }
	    if (res != -1) {
		return res;
	    } else {
		throw new SQLException("Error in countByPreparedStatement");
	    }
        } finally {
            getManager().close(rs);
        }
    }//countByPreparedStatement

    /** counts all elements which match the specified template.*/
    public int countUsingTemplate (MetaTable pValue) throws SQLException, JdbcConnectionException {
        Connection conn = null;
        PreparedStatement ps = null;
	StringBuffer select = new StringBuffer("");
	StringBuffer sql = null;
	String selectStr = null;
        try {
	    select = new StringBuffer("SELECT count(*) as MCOUNT ");
	    select.append(" from ").append(TABLE_NAME).append(" WHERE ");
	    StringBuffer where = new StringBuffer("");
	    // set the where clause values from the pObject
	    int paramCount = 0;
	    if (pValue.isNameModified()) {
		++paramCount;
		where.append(where.length() == 0 ? " " : " AND ").append(NAME_NAME).append("= ?");
	    }
	    if (pValue.isInstrumeModified()) {
		++paramCount;
		where.append(where.length() == 0 ? " " : " AND ").append(NAME_INSTRUME).append("= ?");
	    }
	    if (paramCount == 0) {
		//like a select all !
		throw new SQLException("The pObject to look is unvalid : not initialized !");
	    }

	    selectStr = select.append(where).toString();

            conn = getConnection();
	    ps = conn.prepareStatement(selectStr,
				       ResultSet.TYPE_SCROLL_INSENSITIVE,
				       ResultSet.CONCUR_READ_ONLY);
	
	    //update the statement
	    int cursor = 0;
	    if (pValue.isNameModified()) {
		++cursor;
		ps.setString(cursor, pValue.getName());
	    }
	    if (pValue.isInstrumeModified()) {
		++cursor;
		ps.setString(cursor, pValue.getInstrume());
	    }
	
            return countByPreparedStatement(ps);
        } finally {
            getManager().close(ps);
            freeConnection(conn);
        }
    }//countUsingTemplate
    
    /** Decode a ResultSet into a MetaTable instance.
     * @param rs, the ResultSet to retrieve */
    public MetaTable decodeRow (ResultSet rs) throws SQLException {
	MetaTable pValue = createCalibTablesBean();
	// JDBC columns are numbered from 1, so a field's column is its ID plus one, and ALL_FIELDS
	// must list the fields in ID order. For example, ID_INSTRUME 1 reads column 2.
	pValue.setName(rs.getString(ID_NAME + 1));
	pValue.setInstrume(rs.getString(ID_INSTRUME + 1));
	//resets the modified flag
	pValue.isNew(false);
	pValue.resetIsModified();
	return pValue;
    }//decodeRow

    /** Decode a ResultSet into a MetaTable instance.
     * @param rs, the ResultSet to retrieve
     * @param fieldsId, the IDs of the fields to read */
    public MetaTable decodeRow (ResultSet rs, int[] fieldsId) throws SQLException {
        MetaTable pValue = createCalibTablesBean();
	int pos = 0;

	// pos advances only for known IDs, in the order given by fieldsId, which is the order
	// loadByWhere wrote the select list. For example, {1,0} reads instrume from column 1 and name
	// from column 2. Unknown IDs use no column, and a repeated ID reads its next column into the
	// same field, so the last one wins.
	for (int i = 0; i < fieldsId.length; i++) {
	    switch (fieldsId[i]) {
		case ID_NAME:
		    pos++;
		    pValue.setName(rs.getString(pos));
		    break;
		case ID_INSTRUME:
		    pos++;
		    pValue.setInstrume(rs.getString(pos));
		    break;
		default :
		    break;
	    }
	}
	//resets the modified flag
	pValue.isNew(false);
	// Fields left out of fieldsId are never set and keep the bean's defaults.
	pValue.resetIsModified();
	return pValue;
    }//decodeRow

    /** loads a MetaTable bean with a prepared statement.
     */
    public MetaTable[] loadByPreparedStatement(PreparedStatement ps) throws SQLException {
        return loadByPreparedStatement(ps, null);
    }//loadByPreparedStatement
    
    /** loads a MetaTable bean with a prepared statement.
     * You must specifies the full 'where' statement.
     * @param ps, the pObject which contains the 'where' variables to set.
     * @param fieldsId  an array with the IDs of the fields to select.
     */
    public MetaTable[] loadByPreparedStatement(PreparedStatement ps, int[] fieldsId) throws SQLException {
        ResultSet rs = null;
	ArrayList v = null;
        try {
	    rs = ps.executeQuery();
	    v = new ArrayList();
	    while (rs.next()) {
		if (fieldsId == null) {
		    v.add(decodeRow(rs));
		} else {
		    v.add(decodeRow(rs, fieldsId));
		}
	    }
	    return (MetaTable[]) v.toArray(new MetaTable[0]);
        } finally {
	    if (v != null) {
		v.clear();
		v = null;
	    }
            getManager().close(rs);
        }
    }//loadByPreparedStatement
    
    //listener method part
    private CalibTablesListener listener = null;
    
    /** sets the listener 
     * @param xListener, the new listener 
     */
    public void registerListener(CalibTablesListener xListener) {
	// Only one listener is held. A new registration replaces the old one, and null switches the
	// hooks off.
	listener = xListener;
    }//sets the listener

    /** called by the CalibTablesDAO storer just before inserting
     * into the data base
     *@param pValue, the MetaTable to process
     */
    void beforeInsert(MetaTable pValue) throws SQLException {
	// A listener exception propagates out of save before any SQL for this record is run.
	if (listener != null) {
	    listener.beforeInsert(pValue);
	}
    }//beforeInsert
    
    /** called by the CalibTablesDAO storer just after inserting
     * into the data base
     *@param pValue, the MetaTable to process
     */
    void afterInsert(MetaTable pValue) throws SQLException {
	// An exception here reaches the caller even though the row is already inserted and the bean's
	// flags are already reset.
	if (listener != null) {
	    listener.afterInsert(pValue);
	}
    }//afterInsert
    
    /** called by the CalibTablesDAO storer just before updating
     * into the data base
     *@param pValue, the MetaTable to process
     */
    void beforeUpdate(MetaTable pValue) throws SQLException { 
	if (listener != null) {
	    listener.beforeUpdate(pValue);
	}
    }//beforeUpdate
    
    /** called by the CalibTablesDAO storer just after updating
     * into the data base
     *@param pValue, the MetaTable to process
     */
    void afterUpdate(MetaTable pValue) throws SQLException {
	if (listener != null) {
	    listener.afterUpdate(pValue);
	}
    }//afterUpdate

    /**
     * The manager is fetched from DbConnManager.getInstance() on every call and never cached here.
     */
    DbConnManager getManager() {
	return DbConnManager.getInstance();
    }
    
    /**
     * Every method calls this from its finally block, so an override is reached on both success
     * and failure paths.
     */
    void freeConnection(Connection conn) {
	// connections are not released here
    }//freeConnection

    Connection getConnection() throws SQLException, JdbcConnectionException {
	// All access in this DAO goes through the calib connection from the manager.
	return getManager().getCalibConnection();
    }
    
}//class CalibTablesDAO
