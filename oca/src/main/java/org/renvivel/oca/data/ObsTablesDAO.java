package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/** 
 * Handles all access to the database and persistence of
 * {@link MetaTable} beans for the table obs_tables.
 * This class uses the Singleton Pattern (same instance).<br>
 * This file contains all the information concerning the table obs_tables:<br>
 * <br>name
 * <br>instrume
 */
public class ObsTablesDAO {

    // to work as a singleton
    private static ObsTablesDAO singleton=new ObsTablesDAO();

    /** get a reference to the unique instance (singleton pattern)
     */
    public static synchronized ObsTablesDAO getInstance() {
        return singleton;
    }

    /** Singleton Modified to accepts your own Factory class
     * To be sure to call this method before any creation of bean !
     */
    public static synchronized void setInstance(ObsTablesDAO pObj) {
        singleton=pObj;
    }

    // -------------------------------------------------------------------------
    // Bean creation
    // -------------------------------------------------------------------------
    /** Factory method to create a {@link MetaTable} bean
     containing the actual data.
     */
    public MetaTable createObsTablesBean () {
    return new MetaTable();
    }

    // -------------------------------------------------------------------------
    // CONSTANTS
    // -------------------------------------------------------------------------
    public static final int ID_NAME = 0;
    public static final int TYPE_NAME = java.sql.Types.VARCHAR;
    public static final String NAME_NAME = "name";

    public static final int ID_INSTRUME = 1;
    public static final int TYPE_INSTRUME = java.sql.Types.VARCHAR;
    public static final String NAME_INSTRUME = "instrume";

    private static final String TABLE_NAME = "obs_tables";
    private static final String [] FIELD_NAMES = { "obs_tables.name", "obs_tables.instrume"};
    private static final String ALL_FIELDS = "obs_tables.name,obs_tables.instrume";

    // -------------------------------------------------------------------------
    // GetAll
    // -------------------------------------------------------------------------
    /** Loads all the available {@link MetaTable} beans.

     @return an array of {@link MetaTable}
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public MetaTable [] loadAll() throws SQLException, JdbcConnectionException {

        Connection c = null;
        PreparedStatement ps = null;
        try {

            c = getConnection();

            ps = c.prepareStatement("SELECT obs_tables.name,obs_tables.instrume FROM obs_tables",
                                     ResultSet.TYPE_SCROLL_INSENSITIVE,
                                     ResultSet.CONCUR_READ_ONLY);

            return loadByPreparedStatement(ps);

        } finally {
            getManager().close(ps);
            freeConnection(c);
        }

    }

    // -----------------------------------------------------------------
    // Generic finders
    // made necessary to load related objects
    //------------------------------------------------------------------
    /**
     * Load a bean list for a specific statement. Beans will contains all
     fields.

     @param pWhere the where statement including the 
     key word 'where'
     @return a bean [] containing the {@link MetaTable} beans
     with the values loaded from the database
     @throws SQLException
     @throws JdbcConnectionException
     */
    public MetaTable [] loadByWhere(String pWhere) throws SQLException, JdbcConnectionException {
        return loadByWhere(pWhere,null);
    }

    /**
     * Load a bean list for a specific statement. 

     @param pWhere the where statement including the 
     key word 'where'
     @param fields the list of fields to load : field indexes (ID_XXX),
     or null for all fields.
     @return a bean [] containing the {@link MetaTable} beans
     with the values loaded from the database
     @throws SQLException
     @throws JdbcConnectionException
     */
    public MetaTable [] loadByWhere(String pWhere, int [] fields)
        throws SQLException, JdbcConnectionException {

        String sql = null;
        if (fields==null) {
        sql = "select obs_tables.name,obs_tables.instrume from obs_tables "+pWhere;
        } else {
            StringBuffer sb = new StringBuffer(128);
            sb.append("select ");
            for (int i=0; i<fields.length; i++) {
            if (i!=0) {
                sb.append(",");
            }
            sb.append(FIELD_NAMES[fields[i]]);
        }
        sb.append(" from obs_tables ");
        sb.append(pWhere);
        sql = sb.toString();
        sb=null; // for GC
        }

        Connection c = null;
        Statement s = null;
        ResultSet r = null;
        ArrayList l = null;
        try {
        c = getConnection();
            s = c.createStatement();
        r = s.executeQuery(sql);
          l =new ArrayList();
          while (r.next()) {
        if (fields==null) {
                l.add(decodeRow(r));
        } else {
                l.add(decodeRow(r, fields));
        }
          } // fin while
        return (MetaTable [])l.toArray(new MetaTable [0]);
        } finally {
        if (l!=null) {
                l.clear();
        }
        getManager().close(s, r);
            freeConnection(c);
        }
    }

    // -------------------------------------------------------------------------
    // DELETE ALL
    // -------------------------------------------------------------------------

    /**
     * Deletes all the Beans of this type from the database.
     
     Use with caution !
     <p>This method is equivalent to a deleteByWhere("") call.
     @return the number of affected beans.
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public int deleteAll() throws SQLException, JdbcConnectionException {
        return deleteByWhere("");
    }

    // -------------------------------------------------------------------------
    // DELETE BY WHERE
    // -------------------------------------------------------------------------
    /** 
     * Deletes the Bean according to the where statement.
     @return the number of affected beans.
     @param pWhere the where statement including the 
     key word 'where'
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public int deleteByWhere(String pWhere) throws SQLException, JdbcConnectionException {
        Connection c = null;
        PreparedStatement ps = null;
        try {

            c = getConnection();

            // GENERATE SQL statement
            String sql = "DELETE FROM obs_tables "+pWhere;

            ps = c.prepareStatement(sql);


            return ps.executeUpdate();

        } finally {
            getManager().close(ps);
            freeConnection(c);
        }
    }

    // -------------------------------------------------------------------------
    // Save method
    // -------------------------------------------------------------------------
    /** 
     * Saves the passed {@link MetaTable} bean.
     <p>A new bean is inserted with the fields that have been modified;
     otherwise the modified fields are written with an update.
     After the save the modification flags are reset, so the bean
     can be reused. Since the instance is returned, the caller can
     directly use it.
     
     @param pObject the Bean to save
     @return the saved bean
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public MetaTable save(MetaTable pObject) throws SQLException, JdbcConnectionException {

        Connection c = null;
        PreparedStatement ps = null;
        try {

            c = getConnection();

            // GENERATE SQL statement
            if (pObject.isNew()) {


                // PUT ACTION BEFORE TRANSACTION
        beforeInsert(pObject);

                int cptC = 0;
              StringBuffer sb = new StringBuffer("INSERT into obs_tables (");

                if (pObject.isNameModified()) {
                if (cptC>0) {sb.append(",");}
                    sb.append("name");
                    cptC++;
                }

                if (pObject.isInstrumeModified()) {
                if (cptC>0) {sb.append(",");}
                    sb.append("instrume");
                    cptC++;
                }


                sb.append(") values (");
                if (cptC>0) {
            sb.append("?");
                    for (int cpt = 1;cpt<cptC; cpt++) {
                    sb.append(",?");
                }
        }
                sb.append(")");

                // Prepare the statement
                ps = c.prepareStatement(sb.toString());

                // AFFECT THE STATEMENT WITH PARAMETERS
        int index = 0;
        if (pObject.isNameModified()) {
                    index++;
                    ps.setString(index, pObject.getName());
                }

        if (pObject.isInstrumeModified()) {
                    index++;
                    ps.setString(index, pObject.getInstrume());
                }


                // EXECUTE THE STATEMENT
                ps.executeUpdate();
                pObject.isNew(false);
            pObject.resetIsModified();

            afterInsert(pObject);
            return pObject;

            } else { // update



        // PUT ACTION BEFORE TRANSACTION
        beforeUpdate(pObject);

        // ONLY THE MODIFIED FIELDS ARE WRITTEN
        // GENERATE : Update Table set a=b,c=d where the row holds the values it held when the
        // bean was last read or written
        StringBuffer sb = new StringBuffer("UPDATE obs_tables SET ");

                int cptC = 0;
                if (pObject.isNameModified()) {
            if (cptC!=0) {sb.append(",");}
                    else {cptC=1;}
            sb.append(NAME_NAME).append("=?");
                }
                if (pObject.isInstrumeModified()) {
            if (cptC!=0) {sb.append(",");}
                    else {cptC=1;}
            sb.append(NAME_INSTRUME).append("=?");
                }



        // GENERATE THE SQL STATEMENT
        DbConnManager.appendWhere(sb, FIELD_NAMES, pObject.storedValues, pObject.storedKnown);

        ps = c.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // AFFECT THE STATEMENT WITH PARAMETERS
        cptC = 0;
        if (pObject.isNameModified()) {
                    cptC++;
            ps.setString(cptC, pObject.getName());
                }
                if (pObject.isInstrumeModified()) {
                    cptC++;
            ps.setString(cptC, pObject.getInstrume());
                }


                DbConnManager.setWhere(ps, cptC, pObject.storedValues, pObject.storedKnown);

                // check if any field to modify.
                if (cptC!=0) {
                    // EXECUTE THE STATEMENT
                    ps.executeUpdate();
                    pObject.resetIsModified();
                    afterUpdate(pObject);
                } else {
                    // nothing to save.....
                }
                    return pObject;

            }

        } finally {
        getManager().close(ps);
            freeConnection(c);
        }


    }

    /** 
     * Saves all the passed {@link MetaTable} beans.
     *<br>
     * The modification flags are not reset in this method itself;
     * they are reset during the save method of each object.
     *<p>See {@link #save save a bean}
     
     @param pObjects an array of beans to save
     @return an array of the same Beans + updated data
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public MetaTable [] save(MetaTable [] pObjects)
        throws SQLException, JdbcConnectionException {

        for (int i=0; i<pObjects.length; i++) {
            // saving each object
            save(pObjects[i]);
        }

        return pObjects;
    }

    // -----------------------------------------------------------------
    // Generic finders
    // made necessary to load related objects
    //------------------------------------------------------------------
    /**
     * This method will load a unique 
     * bean according to the template.
     * <p>Only the modified fields of the template are added to the where condition.
     
     @param pObject the template {@link MetaTable} to look for
     @return a copy of the bean corresponding to the parameters
     or null if no bean is found
     @throws SQLException if more than one bean is found
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public MetaTable loadUniqueUsingTemplate(MetaTable pObject) throws SQLException, JdbcConnectionException {
        MetaTable [] l = loadUsingTemplate(pObject);
        if (l.length==0) {
        // not found
        return null;
        }
        if (l.length>1) {
        throw new SQLException("More than one element !!");
        }
        return l[0];
    }


    /**
     * This method will load a bean list
     * according to the template.
     * <p>Only the modified fields of the template are added to the where condition.
     @param pObject the template of the bean 
     to look for 
     @return an array of the beans corresponding to the parameters or an empty array
     
     @throws SQLException if the template has no modified field
     @throws JdbcConnectionException if no suitable database connection can be provided.
     */
    public MetaTable [] loadUsingTemplate(MetaTable pObject) throws SQLException, JdbcConnectionException {

        Connection c = null;
        PreparedStatement ps = null;
        StringBuffer sb = new StringBuffer("");
        StringBuffer sb0 = new StringBuffer("SELECT obs_tables.name,obs_tables.instrume from obs_tables WHERE ");
    StringBuffer sb1 = new StringBuffer("");

        try {

            int cptC=0;
            if (pObject.isNameModified()) {
            cptC++;

            sb1.append((sb1.length()==0?" ":" AND ")).append("name= ?");
        }
        if (pObject.isInstrumeModified()) {
            cptC++;

            sb1.append((sb1.length()==0?" ":" AND ")).append("instrume= ?");
        }

        if (cptC==0) {
                throw new SQLException("The pObject to look for is invalid : not initialized !");
        }
        sb0.append(sb1);
        sb1=null;

        c = getConnection();

        ps = c.prepareStatement(sb0.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // AFFECT THE STATEMENT WITH PARAMETERS
        cptC = 0;
        if (pObject.isNameModified()) {
            cptC++;
            ps.setString(cptC, pObject.getName());
        }
        if (pObject.isInstrumeModified()) {
            cptC++;
            ps.setString(cptC, pObject.getInstrume());
        }

            // EXECUTE THE STATEMENT
            ps.executeQuery();
            return loadByPreparedStatement(ps);

        } finally {
        getManager().close(ps);
            freeConnection(c);
        }

    }

    // -------------------------------------------------------------------------
    // DELETE USING TEMPLATE
    // -------------------------------------------------------------------------
    /** 
     * Deletes the {@link MetaTable} beans matching the template.
     <p>All the initialized fields of the template are used in the where clause.
     @param pObject the Bean to delete.
     @return the number of affected rows.
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public int deleteUsingTemplate(MetaTable pObject) throws SQLException, JdbcConnectionException {
        Connection c = null;
        PreparedStatement ps = null;
        String sql = null;

        // GENERATE SQL statement
        try {

          StringBuffer sb = new StringBuffer("DELETE FROM obs_tables WHERE ");

            int cptC = 0;

        if (pObject.isNameInitialized()) {
        if (cptC>0) {sb.append(" AND ");}
                sb.append(NAME_NAME).append("=?");
                cptC++;
            }
        if (pObject.isInstrumeInitialized()) {
        if (cptC>0) {sb.append(" AND ");}
                sb.append(NAME_INSTRUME).append("=?");
                cptC++;
            }


            if (cptC == 0) {
                throw new SQLException("The pObject to delete is invalid : not initialized !");
            }
            c = getConnection();


          ps = c.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // AFFECT THE STATEMENT WITH PARAMETERS
          cptC=0;
        if (pObject.isNameInitialized()) {
                cptC++;
            ps.setString(cptC, pObject.getName());
            }
        if (pObject.isInstrumeInitialized()) {
                cptC++;
            ps.setString(cptC, pObject.getInstrume());
            }

            return ps.executeUpdate();

        } finally {
        getManager().close(ps);
            freeConnection(c);
        }
    } // fin de la methode delete


    // -------------------------------------------------------------------------
    // COUNT USING TEMPLATE
    // -------------------------------------------------------------------------
    /** 
     * Counts how many beans correspond to this bean definition.
     * Unmodified fields are not taken into account, so null
     * values are not compared.
     <p>The result is the same than calling loadUsingTemplate(pObject).length,
     but here there is no memory consumption due to the final array.
     @param pObject the Bean used as a template.
     @return the number of rows that have been found.
     @throws SQLException in case of any SQLexception occurs
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public int countUsingTemplate(MetaTable pObject) throws SQLException, JdbcConnectionException {
    StringBuffer sb = new StringBuffer("");

    Connection c = null;
        PreparedStatement ps = null;

        try {

            int cptC = 0;

            // GENERATE SQL statement
          StringBuffer sb0 = new StringBuffer("SELECT count(*) as MCOUNT  from obs_tables WHERE ");
        StringBuffer sb1 = new StringBuffer("");

            cptC=0;
        if (pObject.isNameModified()) {
            cptC++;
            sb1.append((sb1.length()==0?" ":" AND ")).append("name= ?");
        }
        if (pObject.isInstrumeModified()) {
            cptC++;
            sb1.append((sb1.length()==0?" ":" AND ")).append("instrume= ?");
        }

        if (cptC==0) {
            throw new SQLException("The pObject to look is unvalid : not initialized !");
        }
        sb0.append(sb1);
        sb1 = null;

        c = getConnection();

        ps = c.prepareStatement(sb0.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // AFFECT THE STATEMENT WITH PARAMETERS
          cptC=0;
        if (pObject.isNameModified()) {
            cptC++;
            ps.setString(cptC, pObject.getName());
        }
        if (pObject.isInstrumeModified()) {
            cptC++;
            ps.setString(cptC, pObject.getInstrume());
        }

            // EXECUTE THE STATEMENT
            return countByPreparedStatement(ps);

        } finally {
          getManager().close(ps);
            freeConnection(c);
        }

    }


    // -------------------------------------------------------------------------
    // COUNT WHERE
    // -------------------------------------------------------------------------
    /** 
     * Count the number of Beans corresponding to the where clause.
     * (<b>absolutely</b> NO validation is done)
     @return the size of the result set
     @param pWhere the where statement including the 
     key word 'where'
     @throws SQLException
     @throws JdbcConnectionException in case no suitable database connection
     can be provided.
     */
    public int countWhere(String pWhere) throws SQLException, JdbcConnectionException {
    String sql = "select count(*) as MCOUNT from obs_tables " + pWhere;

    Connection c = null;
    Statement s = null;
    ResultSet r = null;
    try {
        int res = -1;
        c = getConnection();
        s = c.createStatement();
        r = s.executeQuery(sql);
        if (r.next()) {
        res = r.getInt("MCOUNT");
        }
            if (res!=-1) {
                    return res;
        }
    } finally {
        getManager().close(s, r);
        freeConnection(c);
    }
    throw new SQLException("Error in countWhere");
    }

    // -----------------------------------------------------------------
    // Generic finders
    //------------------------------------------------------------------
    /**
     * Count the number of Beans loaded by the prepared statement.
     @param ps the prepared statement that contains the correct number
     arguments in it.
     @return the size of the result set
     @throws SQLException 
     */
    int countByPreparedStatement(PreparedStatement ps) throws SQLException {
        ResultSet r = null;
        try {
            int res = -1;
            r = ps.executeQuery();
            if (r.next()) {
                res = r.getInt("MCOUNT");
            }
            if (res!=-1) {
                return res;
            }
        } finally {
    	getManager().close(r);
        }
        throw new SQLException("Error in countByPreparedStatement");    	
    }

    // -----------------------------------------------------------------
    // Utilities
    //------------------------------------------------------------------
    /**
     * Utility that helps decoding the result set.<br>
     * IMPORTANT: This method doesn't call next()
     i.e. it doesn't iterate the result set.
     @param rs the ResultSet containing some {@link MetaTable} rows
     @return a {@link MetaTable}
     @throws SQLException 
     */
    public MetaTable decodeRow(ResultSet rs) throws SQLException {
        MetaTable bean = createObsTablesBean();
    // Loads the Bean.
    int currentField = 1;
    bean.setName(rs.getString(currentField));bean.setInstrume(rs.getString(currentField+1));
    bean.isNew(false);
    bean.resetIsModified();
    return bean;
    }

    /**
     * Utility that helps decoding the result set with a selective number of fields.
     @param rs the ResultSet containing some {@link MetaTable} rows
     @param fields the list of fields
     @return a {@link MetaTable}
     @throws SQLException 
     */
    public MetaTable decodeRow(ResultSet rs, int [] fields) throws SQLException {
        MetaTable bean = createObsTablesBean();

    int currentField = 0;
    for (int i= 0; i<fields.length; i++) {
        switch(fields[i]) {
        case ID_NAME: bean.setName(rs.getString(++currentField));
        break;
        case ID_INSTRUME: bean.setInstrume(rs.getString(++currentField));
        break;
        }
    }
    bean.isNew(false);
    bean.resetIsModified();
        return bean;
    }

    /**
     * Utility that helps loading Beans : it handles the loop, the 
     bean creation, and the ResultSet :)
     @param ps the prepared statement that contains the correct number
     arguments in it.
     @return an array of {@link MetaTable}
     @throws SQLException 
     */
    public MetaTable [] loadByPreparedStatement(PreparedStatement ps) 
        throws SQLException {
        return loadByPreparedStatement(ps, null);
    }

    /**
     * Utility that helps loading Beans : it handles the loop, the 
     bean creation, and the ResultSet :)
     @param ps the prepared statement that contains the correct number
     arguments in it.
     @param fields the list of fields to load.
     @return an array of {@link MetaTable}
     @throws SQLException 
     */
    public MetaTable [] loadByPreparedStatement(PreparedStatement ps, int [] fields) 
        throws SQLException {
        ResultSet r = null;
        ArrayList l = null;
    try {
        r = ps.executeQuery();
        l = new ArrayList();
        while (r.next()) {
        if (fields==null) {
                l.add(decodeRow(r));
        } else {
                l.add(decodeRow(r, fields));
        }
        } // fin while

        return (MetaTable [])l.toArray(new MetaTable [0]);
    } finally {
        if (l!=null) {
        l.clear();
        l=null;
        }
        getManager().close(r);
    }
    }

    // ------------------------------------------------------------------
    // CUSTOMIZATION
    // -------------------------------------------------------------------

    /** This private attribute enables to do custom processing 
     during the modification process.
     @see ObsTablesListener
     * */
    private ObsTablesListener listener = null;

    /** This method enables to do custom processing
     during the modification process.
     @param al an instance of a ObsTablesListener
     implementation.
     @see ObsTablesListener
     * */
    public void registerListener (ObsTablesListener al) {
    this.listener=al;
    }

    /** This method will be called before any 
     Insert operation
     @param pObject the Bean just before persistence
     @see ObsTablesListener
     * */
    void beforeInsert (MetaTable pObject) throws SQLException {
    if (listener!=null) {
        listener.beforeInsert(pObject);
    }
    }

    /** This method will be called after any 
     Insert operation
     @param pObject the Bean just after persistence
     @see ObsTablesListener
     * */
    void afterInsert (MetaTable pObject) throws SQLException {
    if (listener!=null) {
        listener.afterInsert(pObject);
    }
    }

    /** This method will be called before any update operation
     @param pObject the Bean that will receive the modifications
     @see ObsTablesListener
     * */
    void beforeUpdate (MetaTable pObject) throws SQLException {
    if (listener!=null) {
        listener.beforeUpdate(pObject);
    }
    }

    /** This method will be called after any 
     update operation
     @param pObject the Bean after the persistence.
     @see ObsTablesListener
     * */
    void afterUpdate (MetaTable pObject) throws SQLException {
    if (listener!=null) {
        listener.afterUpdate(pObject);
    }
    }


    // ------------------------------------------------------------------
    // INTERNAL UTILITIES
    // -------------------------------------------------------------------
    /** Returns a connection; it simply uses the surrounding
     DbConnManager to retrieve the observation connection.
     @return a valid connection
     */
    Connection getConnection() 
        throws SQLException, JdbcConnectionException {

    return getManager().getObsConnection();

    }

    /** Frees the connection passed in argument (nothing to do here)
     @param c the connection to free
     */
    void freeConnection(Connection c) {
    // nothing to do here.
    }

    /** quick access to the Database manager
     @see DbConnManager
     */
    DbConnManager getManager() {
    return DbConnManager.getInstance();
    }

}
