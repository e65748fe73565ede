/*
 * Maps rows of the calib_columns table to MetaColumn beans and back over JDBC, using connections
 * from the calibration database manager. Reads build SQL text from the column-name constants, run
 * it, and turn each row into a bean through decodeRow, which reads columns by position in the
 * order ALL_FIELDS lists them. Writes use the bean's modified flags: a new bean becomes an INSERT
 * of its modified columns and an old one an UPDATE of them. Templates turn modified fields (or,
 * for delete, initialized fields) into equality conditions joined by AND. Every method closes its
 * statements in a finally block and hands the connection to freeConnection, and an optional
 * listener is called before and after each insert or update.
 */
package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Callers usually reach the shared instance through getInstance; setInstance lets another object,
 * for example a subclass, take its place for all later callers.
 */
public class CalibColumnsDAO
{
    /**
     * Each column has three constants: ID_ is its position in FIELD_NAMES and in the cols arrays
     * passed to loadByWhere and decodeRow, TYPE_ is its java.sql.Types code, and NAME_ is the bare
     * column name used in SQL text.
     */
    public static final int ID_TNAME = 0;
    public static final int TYPE_TNAME = Types.VARCHAR;
    public static final String NAME_TNAME = "tname";


    public static final int ID_NAME = 1;
    public static final int TYPE_NAME = Types.VARCHAR;
    public static final String NAME_NAME = "name";


    public static final int ID_TYPE = 2;
    public static final int TYPE_TYPE = Types.VARCHAR;
    public static final String NAME_TYPE = "type";


    public static final int ID_LENGTH = 3;
    /**
     * Declared as SMALLINT, but every bind and read of length goes through the integer helpers of
     * DbConnManager.
     */
    public static final int TYPE_LENGTH = Types.SMALLINT;
    public static final String NAME_LENGTH = "length";


    public static final int ID_FORMAT = 4;
    public static final int TYPE_FORMAT = Types.VARCHAR;
    public static final String NAME_FORMAT = "format";


    public static final int ID_KEYWORD = 5;
    public static final int TYPE_KEYWORD = Types.VARCHAR;
    public static final String NAME_KEYWORD = "keyword";


    /**
     * Mandatory has no entry in FIELD_NAMES or ALL_FIELDS, and no method here reads or writes it.
     */
    public static final int ID_MANDATORY = 6;
    public static final int TYPE_MANDATORY = Types.TINYINT;
    public static final String NAME_MANDATORY = "mandatory";


    private final static String	TABLE_NAME = "calib_columns";
    /**
     * Qualified names indexed by the ID_ constants, so FIELD_NAMES[ID_KEYWORD] is
     * "calib_columns.keyword". loadByWhere picks from it when a column subset is asked for, and
     * save passes it to the WHERE builder for updates.
     */
    private final static String[]	FIELD_NAMES = {
                                TABLE_NAME + "." + NAME_TNAME,
                                TABLE_NAME + "." + NAME_NAME,
                                TABLE_NAME + "." + NAME_TYPE,
                                TABLE_NAME + "." + NAME_LENGTH,
                                TABLE_NAME + "." + NAME_FORMAT,
                                TABLE_NAME + "." + NAME_KEYWORD,

    								};
    /**
     * Same six columns as FIELD_NAMES in the same order, joined by commas; decodeRow(ResultSet)
     * depends on this order, reading tname at position 1 through keyword at position 6.
     */
    private final static String ALL_FIELDS = TABLE_NAME + "." + NAME_TNAME + "," +
                                TABLE_NAME + "." + NAME_NAME + "," +
                                TABLE_NAME + "." + NAME_TYPE + "," +
                                TABLE_NAME + "." + NAME_LENGTH + "," +
                                TABLE_NAME + "." + NAME_FORMAT + "," +
                                TABLE_NAME + "." + NAME_KEYWORD + "";

	/**
	 * Created when the class loads, so getInstance returns a usable object unless setInstance was
	 * given null.
	 */
	private static CalibColumnsDAO singleton = new CalibColumnsDAO();


    /**
     * Synchronized together with setInstance so that a replacement made on one thread is seen by
     * callers on other threads.
     */
    public static synchronized CalibColumnsDAO getInstance()
   {
       return singleton;
   }

   public static synchronized void setInstance(CalibColumnsDAO aDAO)
   {
       singleton = aDAO;
   }

    /**
     * Every decoded row gets its bean from here, so a subclass can override this to return a
     * subclass of MetaColumn.
     */
    public MetaColumn createCalibColumnsBean()
    {
        return (new MetaColumn());
    }

    /**
	* loadAll load all element from the table
	* @param none
	* @return  an array of MetaColumn containing all data retrived
	* @exception SQLException
	* @exception JdbcConnectionException
 	*/
    public MetaColumn[] loadAll()
       throws SQLException, JdbcConnectionException
    {
        MetaColumn[] 	list = null;
        Connection con = null;
    	PreparedStatement pstmt = null;

        try {
	        con = getConnection();
	        // The statement is prepared scroll-insensitive and read-only and handed to
	        // loadByPreparedStatement, which runs it and decodes all six columns of each row; the
	        // finally block closes the statement whether or not the query succeeds.
	        pstmt = con.prepareStatement("SELECT " + ALL_FIELDS + " FROM " + TABLE_NAME,
       							(ResultSet.TYPE_SCROLL_INSENSITIVE),
       							(ResultSet.CONCUR_READ_ONLY));

	        list = loadByPreparedStatement(pstmt);
        } finally {
			getManager().close(pstmt);
			freeConnection(con);
		}
        return list;
    }

   public MetaColumn[] loadByWhere(String whereConstraint)
     throws SQLException, JdbcConnectionException
    {
    // Passing null for cols selects every column, in ALL_FIELDS order.
    return(loadByWhere(whereConstraint,null));
    }

    /**
     * whereConstraint is appended verbatim after the table name and a space, so it must carry its
     * own WHERE keyword, for example "where name='x'"; an empty string returns every row.
     */
    public MetaColumn[]  loadByWhere(String whereConstraint,int[] cols)
    throws SQLException, JdbcConnectionException
    {
		Statement             	stmt     = null;
		ResultSet             	rs       = null;
        ArrayList               list     = null;
  		MetaColumn[]  		   	result   = null;
        StringBuffer            sb       = null;
        Connection              con      = null;
        String                  dbQuery  = null;

        // If cols == null retrieve all fields from TableView
        if (cols == null)	{
			dbQuery = "select " + ALL_FIELDS +
                      " from " + TABLE_NAME + " " +
                       whereConstraint;
		}
        else {
			// Make String-List of all selected fields
			sb = new StringBuffer(128);
			sb.append("select ");
			// Column order in the select follows cols, not the ID order. For example, cols
			// {ID_KEYWORD, ID_NAME} gives "select calib_columns.keyword,calib_columns.name from
			// calib_columns ...", and decodeRow then reads keyword from position 1 and name from
			// position 2.
			for (int i=0; i<cols.length; i++) {
				if (i != 0) {
			    	sb.append(",");
				}
			    // Each entry of cols must lie between ID_TNAME and ID_KEYWORD, the range
			    // FIELD_NAMES covers, or this lookup throws ArrayIndexOutOfBoundsException.
			    sb.append(FIELD_NAMES[cols[i]]);
			}

            sb.append(" from " + TABLE_NAME + " ");
            sb.append(  whereConstraint);

	     	dbQuery = sb.toString();
            sb = null;
		}

		try	{
			con = getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(dbQuery);
			list = new ArrayList();
			// Rows are decoded with the same cols array that built the select list, which keeps
			// the positional reads aligned with the selected columns.
			while (rs.next()) {
                if (cols == null)	{
                	list.add(decodeRow(rs));
                } else {
                	list.add(decodeRow(rs,cols));
				}
			}
            // The array is built before the finally block clears the list, so clearing does not
            // empty the returned result.
            result = (MetaColumn[]) list.toArray(new MetaColumn[0]);
		} finally {
			if (list != null) list.clear();
			// Statement and result set are closed even when the query or a decode throws; the
			// exception then propagates to the caller.
			getManager().close(stmt,rs);
		    freeConnection(con);
		}
		return result;
	}


    // DELETES

    public int deleteAll()
	throws SQLException, JdbcConnectionException
	{
		// An empty constraint makes the statement "DELETE FROM calib_columns ", which removes
		// every row.
		return deleteByWhere("");
	}

    public int deleteByWhere(String whereConstraint)
	throws SQLException, JdbcConnectionException
    {
        int result = 0;

		Connection con = null;
		PreparedStatement pstmt = null;
      	try {
			con = getConnection();
			// As in loadByWhere, whereConstraint is appended verbatim and needs its own WHERE
			// keyword; the returned count is the number of rows deleted.
			pstmt = con.prepareStatement("DELETE FROM " + TABLE_NAME +  " " + whereConstraint );
			result = pstmt.executeUpdate();

		} finally
		{
			getManager().close(pstmt);
		    freeConnection(con);
		}
        return result;
   }



   //  record the MetaColumn in the database !
    public MetaColumn	save(MetaColumn bean)
	throws SQLException, JdbcConnectionException
	{
   		Connection 			con  	= null;
		PreparedStatement 	pstmt	= null;
		StringBuffer 		buf  	= null ;
    	int 				nbField = 0;

        try
        {
        	con = getConnection();
	        // A bean that isNew is inserted and any other bean is updated; the same bean object is
	        // returned in both cases.
	        if (bean.isNew()) {

				// An SQLException thrown from the listener aborts the save before any statement is
				// prepared.
				beforeInsert(bean);
		        // Only columns whose modified flag is set are listed, in the fixed order tname,
		        // name, type, length, format, keyword, and nbField counts them.
		        buf = new StringBuffer("INSERT into " + TABLE_NAME + " (");
		        if (bean.isTnameModified())	{

		           	if (nbField > 0) {
                        buf.append(",");
					}
					buf.append(""+NAME_TNAME);
					nbField++;
		        }
		        if (bean.isNameModified())	{

		           	if (nbField > 0) {
                        buf.append(",");
					}
					buf.append(""+NAME_NAME);
					nbField++;
		        }
		        if (bean.isTypeModified())	{

		           	if (nbField > 0) {
                        buf.append(",");
					}
					buf.append(""+NAME_TYPE);
					nbField++;
		        }
		        if (bean.isLengthModified())	{

		           	if (nbField > 0) {
                        buf.append(",");
					}
					buf.append(""+NAME_LENGTH);
					nbField++;
		        }
		        if (bean.isFormatModified())	{

		           	if (nbField > 0) {
                        buf.append(",");
					}
					buf.append(""+NAME_FORMAT);
					nbField++;
		        }
		        if (bean.isKeywordModified())	{

		           	if (nbField > 0) {
                        buf.append(",");
					}
					buf.append(""+NAME_KEYWORD);
					nbField++;
		        }

		        buf.append(") values (");

		        // One placeholder is added per listed column, so with name and keyword modified
		        // the text becomes "INSERT into calib_columns (name,keyword) values (?,?)". With
		        // nothing modified, both lists stay empty, giving "() values ()".
		        if (nbField > 0) {
		            buf.append("?");
		            for (int i=1; i<nbField; i++) {
		            	buf.append(",?");
		            }
		        }
		        buf.append(")");

		        pstmt = con.prepareStatement(buf.toString());
        		int ind = 0;

		        // Values are bound in the same fixed order as the column list, so the running
		        // index ind lines up with the placeholders.
		        if (bean.isTnameModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getTname());
				}
		        if (bean.isNameModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getName());
				}
		        if (bean.isTypeModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getType());
				}
		        if (bean.isLengthModified()) {
		        	ind++;
                    DbConnManager.setInteger(pstmt,ind,bean.getLength());
				}
		        if (bean.isFormatModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getFormat());
				}
		        if (bean.isKeywordModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getKeyword());
				}

		        pstmt.executeUpdate();
				// After the insert, the bean is marked as not new and its modified flags are
				// reset, so a later save of the same bean takes the update path.
				bean.isNew(false);
		        bean.resetIsModified();
				afterInsert(bean);
	        }
	        else 	{
				// beforeUpdate is called even when no field turns out to be modified and nothing
				// is written.
				beforeUpdate(bean);
	        	//UPDATE
		        buf = new StringBuffer("UPDATE " + TABLE_NAME + " SET ");

		        // Here nbField is only a flag, set to 1 once the first assignment is written, so
		        // each later column is preceded by a comma, for example "UPDATE calib_columns SET
		        // name=?,format=?".
		        if (bean.isTnameModified())	{

		           	if (nbField != 0) {
                        buf.append(",");
					}
					else {
                    	nbField = 1;
					}
				   	buf.append(NAME_TNAME).append("=?");
		        }
		        if (bean.isNameModified())	{

		           	if (nbField != 0) {
                        buf.append(",");
					}
					else {
                    	nbField = 1;
					}
				   	buf.append(NAME_NAME).append("=?");
		        }
		        if (bean.isTypeModified())	{

		           	if (nbField != 0) {
                        buf.append(",");
					}
					else {
                    	nbField = 1;
					}
				   	buf.append(NAME_TYPE).append("=?");
		        }
		        if (bean.isLengthModified())	{

		           	if (nbField != 0) {
                        buf.append(",");
					}
					else {
                    	nbField = 1;
					}
				   	buf.append(NAME_LENGTH).append("=?");
		        }
		        if (bean.isFormatModified())	{

		           	if (nbField != 0) {
                        buf.append(",");
					}
					else {
                    	nbField = 1;
					}
				   	buf.append(NAME_FORMAT).append("=?");
		        }
		        if (bean.isKeywordModified())	{

		           	if (nbField != 0) {
                        buf.append(",");
					}
					else {
                    	nbField = 1;
					}
				   	buf.append(NAME_KEYWORD).append("=?");
		        }

		        // The row is found by the values it held when the bean was last read or written.
		        DbConnManager.appendWhere(buf, FIELD_NAMES, bean.storedValues, bean.storedKnown);
		        pstmt = con.prepareStatement(buf.toString(),
        		                 (ResultSet.TYPE_SCROLL_INSENSITIVE),
       							 (ResultSet.CONCUR_READ_ONLY));
        		int ind = 0;
		        // SET values take the first placeholder positions, in the same order as the
		        // assignments; the WHERE values are bound after them.
		        if (bean.isTnameModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getTname());
				}
		        if (bean.isNameModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getName());
				}
		        if (bean.isTypeModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getType());
				}
		        if (bean.isLengthModified()) {
		        	ind++;
                    DbConnManager.setInteger(pstmt,ind,bean.getLength());
				}
		        if (bean.isFormatModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getFormat());
				}
		        if (bean.isKeywordModified()) {
		        	ind++;
		            pstmt.setString(ind,bean.getKeyword());
				}

		        // setWhere receives ind, the count of SET values already bound, so its values
		        // follow them.
		        DbConnManager.setWhere(pstmt, ind, bean.storedValues, bean.storedKnown);

		        // With no modified field, the statement is prepared but never run, the modified
		        // flags are left as they were, and afterUpdate is not called.
		        if (ind != 0)	{
	       		 	pstmt.executeUpdate();
					bean.resetIsModified();
			  		afterUpdate(bean);
		        }
	        }

		} finally {
			getManager().close(pstmt);
		    freeConnection(con);
		}
		return bean;
	}


    /**
     * Beans are saved one by one in array order, each save requesting its own connection. An
     * exception stops the loop, leaving earlier beans saved and later ones untouched; the same
     * array is returned.
     */
    public MetaColumn[]  save(MetaColumn[] array)
		throws SQLException, JdbcConnectionException
    {
		int i;
		for (i=0; i<array.length; i++) {
            save(array[i]);
		}
		return array;
	}

	// LOAD METHODS USING TEMPLATE
	// this method generates a SELECT by using all modified fields of the pObject

	//	loadUniqueUsingTemplate
	public MetaColumn loadUniqueUsingTemplate( MetaColumn  pObject)
    throws SQLException, JdbcConnectionException
    {
    	// Returns null when nothing matches and throws SQLException for two or more matches, so a
    	// non-null result is the single matching row.
    	MetaColumn[] list = loadUsingTemplate(pObject);
    	if (list.length == 0) {
    		return null;
    	} else if (list.length > 1) {
    		throw new SQLException("More than one element !!");
    	}
    	return list[0];

    }


	//	loadUsingTemplate
	public MetaColumn[] loadUsingTemplate( MetaColumn  pObject)
    throws SQLException, JdbcConnectionException
    {
        PreparedStatement pstmt   = null;
        Connection        con     = null;
        StringBuffer      sb  	  = new StringBuffer("");
        // Conditions come from the modified flags, unlike deleteUsingTemplate, which uses the
        // initialized flags.
        StringBuffer      select  = new StringBuffer("SELECT " + ALL_FIELDS + " from " + TABLE_NAME + " WHERE ");
		int         counter = 0;


        try {
			if (pObject.isTnameModified()) {
				counter++;
				// The first condition gets a leading space and later ones get " AND ", so name and
				// keyword modified give "... WHERE  name= ? AND keyword= ?".
				sb.append((sb.length() == 0 ? " " : " AND ") + NAME_TNAME+"= ?");
        	}
			if (pObject.isNameModified()) {
				counter++;
				sb.append((sb.length() == 0 ? " " : " AND ") + NAME_NAME+"= ?");
        	}
			if (pObject.isTypeModified()) {
				counter++;
				sb.append((sb.length() == 0 ? " " : " AND ") + NAME_TYPE+"= ?");
        	}
			if (pObject.isLengthModified()) {
				counter++;
				sb.append((sb.length() == 0 ? " " : " AND ") + NAME_LENGTH+"= ?");
        	}
			if (pObject.isFormatModified()) {
				counter++;
				sb.append((sb.length() == 0 ? " " : " AND ") + NAME_FORMAT+"= ?");
        	}
			if (pObject.isKeywordModified()) {
				counter++;
				sb.append((sb.length() == 0 ? " " : " AND ") + NAME_KEYWORD+"= ?");
        	}
        	// A template with no modified field is refused before a connection is requested, so
        	// the query never runs without conditions.
        	if (counter == 0) {
        		throw (new  SQLException("The pObject to look for is invalid : not initialized !"));
        	}
			select.append(sb);
        	con = getConnection();
        	pstmt = con.prepareStatement(select.toString(),
        		                 (ResultSet.TYPE_SCROLL_INSENSITIVE),
       							 (ResultSet.CONCUR_READ_ONLY));
        	int ind = 0;
        	// The binding order repeats the condition order above, so each value lands on its own
        	// placeholder.
        	if (pObject.isTnameModified()) {
        		ind++;
        		pstmt.setString(ind,pObject.getTname());
        	}
        	if (pObject.isNameModified()) {
        		ind++;
        		pstmt.setString(ind,pObject.getName());
        	}
        	if (pObject.isTypeModified()) {
        		ind++;
        		pstmt.setString(ind,pObject.getType());
        	}
        	if (pObject.isLengthModified()) {
        		ind++;
                DbConnManager.setInteger(pstmt,ind,pObject.getLength());
        	}
        	if (pObject.isFormatModified()) {
        		ind++;
        		pstmt.setString(ind,pObject.getFormat());
        	}
        	if (pObject.isKeywordModified()) {
        		ind++;
        		pstmt.setString(ind,pObject.getKeyword());
        	}
			pstmt.executeQuery();
			// loadByPreparedStatement executes the statement and decodes every row using all six
			// columns.
			MetaColumn[] v = loadByPreparedStatement(pstmt);
			return v;
		 } finally {
		  getManager().close(pstmt);
          freeConnection(con);
		}

    }

	//	deleteUsingTemplate
	public int deleteUsingTemplate(MetaColumn pObject)
	throws SQLException, JdbcConnectionException
	{
    	Connection	conn    = null;
		PreparedStatement 		pstmt   = null;
		StringBuffer       sb   	= null;
        int         result 		= 0;


        try {
            sb = new StringBuffer("DELETE FROM " + TABLE_NAME + " WHERE ");
			int         counter = 0;



			// Conditions here come from the initialized flags rather than the modified flags, so
			// the fields matched can differ from those loadUsingTemplate would use for the same
			// bean.
			if (pObject.isTnameInitialized())		{
			    if (counter > 0 ) {
	                sb.append(" AND ");
	            }
				// Conditions are joined with " AND " and have no leading space, for example
				// "DELETE FROM calib_columns WHERE tname=? AND name=?".
				sb.append(NAME_TNAME).append("=?");
				counter++;
            }


			if (pObject.isNameInitialized())		{
			    if (counter > 0 ) {
	                sb.append(" AND ");
	            }
				sb.append(NAME_NAME).append("=?");
				counter++;
            }


			if (pObject.isTypeInitialized())		{
			    if (counter > 0 ) {
	                sb.append(" AND ");
	            }
				sb.append(NAME_TYPE).append("=?");
				counter++;
            }


			if (pObject.isLengthInitialized())		{
			    if (counter > 0 ) {
	                sb.append(" AND ");
	            }
				sb.append(NAME_LENGTH).append("=?");
				counter++;
            }


			if (pObject.isFormatInitialized())		{
			    if (counter > 0 ) {
	                sb.append(" AND ");
	            }
				sb.append(NAME_FORMAT).append("=?");
				counter++;
            }


			if (pObject.isKeywordInitialized())		{
			    if (counter > 0 ) {
	                sb.append(" AND ");
	            }
				sb.append(NAME_KEYWORD).append("=?");
				counter++;
            }


			// A template with no initialized field is refused before a connection is taken.
			if (counter == 0) {
				throw (new  SQLException("The pObject to delete is invalid : not initialized !"));
			}
			conn  = getConnection();
        	pstmt = conn.prepareStatement(sb.toString(),
											(ResultSet.TYPE_SCROLL_INSENSITIVE),
           							 		(ResultSet.CONCUR_READ_ONLY));
        	int ind = 0;
			// Values are bound in the same order and under the same initialized checks as the
			// conditions, keeping each placeholder paired with its field.
			if (pObject.isTnameInitialized()) {
			    ind++;
			    pstmt.setString(ind,pObject.getTname());
		     }

			if (pObject.isNameInitialized()) {
			    ind++;
			    pstmt.setString(ind,pObject.getName());
		     }

			if (pObject.isTypeInitialized()) {
			    ind++;
			    pstmt.setString(ind,pObject.getType());
		     }

			if (pObject.isLengthInitialized()) {
			    ind++;
                DbConnManager.setInteger(pstmt,ind,pObject.getLength());
		     }

			if (pObject.isFormatInitialized()) {
			    ind++;
			    pstmt.setString(ind,pObject.getFormat());
		     }

			if (pObject.isKeywordInitialized()) {
			    ind++;
			    pstmt.setString(ind,pObject.getKeyword());
		     }

			// Returns the number of rows removed, which can be zero.
			result = pstmt.executeUpdate();
        } finally {
		  getManager().close(pstmt);
          freeConnection(conn);
		}

	return result;
    }


    // COUNT

    //		countAll
	public int countAll()
    throws SQLException, JdbcConnectionException
    {
		// An empty constraint counts every row of the table.
		return (countWhere(""));
    }

    //	countWhere
    public int countWhere(String whereConstraint)
    throws SQLException, JdbcConnectionException
    {
		int 			result      = -1;
		Statement		stmt 		= null;
		ResultSet		rs   		= null;
        String			dbQuery     = null;
        Connection		con 		= null;


        // The count is aliased MCOUNT and read back by that name; whereConstraint is appended
        // verbatim and needs its own WHERE keyword.
        dbQuery = "select count(*) as MCOUNT from " + TABLE_NAME + " " + whereConstraint;
        try {
	        con = getConnection();
		 	stmt = con.createStatement();
		 	rs = stmt.executeQuery(dbQuery);
		 	if (rs.next())  {
			   result = rs.getInt("MCOUNT");
		   	}
			// A result of -1 marks that no row was read; in that case the finally block still
			// closes everything, and the method ends with the SQLException below.
			if (result != -1) {
				return result;
			}
        }finally {
        getManager().close(stmt,rs);
		 freeConnection(con);
		}
        throw  new SQLException("Error in countWhere");
    }
	//			countByPreparedStatement
    int countByPreparedStatement(PreparedStatement pstmt) throws SQLException {
        ResultSet    	rs = null;
		int 			result      = -1;

        try {
			rs = pstmt.executeQuery();
		 	if (rs.next())  {
			   result = rs.getInt("MCOUNT");
		   	}
			if (result != -1) {
				return result;
			}
		} finally {
			getManager().close(rs);
		}
        throw  new SQLException("Error in countByPreparedStatement");
    }

	//	countUsingTemplate
	public int countUsingTemplate( MetaColumn  pObject)
    throws SQLException, JdbcConnectionException
    {
        StringBuffer    sb  	  = new StringBuffer("");
        Connection 		con 	  = null;
        PreparedStatement  pstmt  = null;


        try {
			// Builds the same modified-flag conditions as loadUsingTemplate but selects only
			// count(*) as MCOUNT, which countByPreparedStatement reads.
			StringBuffer	select  = new StringBuffer("SELECT count(*) as MCOUNT  from " + TABLE_NAME + " WHERE ");
	        int             counter = 0;
			if (pObject.isTnameModified()) {
				counter++;
	            sb.append((sb.length() == 0 ? " " : " AND ") + NAME_TNAME+"= ?");
	        }
			if (pObject.isNameModified()) {
				counter++;
	            sb.append((sb.length() == 0 ? " " : " AND ") + NAME_NAME+"= ?");
	        }
			if (pObject.isTypeModified()) {
				counter++;
	            sb.append((sb.length() == 0 ? " " : " AND ") + NAME_TYPE+"= ?");
	        }
			if (pObject.isLengthModified()) {
				counter++;
	            sb.append((sb.length() == 0 ? " " : " AND ") + NAME_LENGTH+"= ?");
	        }
			if (pObject.isFormatModified()) {
				counter++;
	            sb.append((sb.length() == 0 ? " " : " AND ") + NAME_FORMAT+"= ?");
	        }
			if (pObject.isKeywordModified()) {
				counter++;
	            sb.append((sb.length() == 0 ? " " : " AND ") + NAME_KEYWORD+"= ?");
	        }
	        // A template with no modified field is refused with an SQLException before any
	        // connection is requested.
	        if (counter == 0) {
	           	throw (new  SQLException("The pObject to look is unvalid : not initialized !"));
	        }
	        select.append(sb);
			con = getConnection();
			pstmt = con.prepareStatement(select.toString(),
	       								 (ResultSet.TYPE_SCROLL_INSENSITIVE),
	      								 (ResultSet.CONCUR_READ_ONLY));
            int ind = 0;
	        if (pObject.isTnameModified()) {
	           	ind++;
	           	pstmt.setString(ind,pObject.getTname());
	        }
	        if (pObject.isNameModified()) {
	           	ind++;
	           	pstmt.setString(ind,pObject.getName());
	        }
	        if (pObject.isTypeModified()) {
	           	ind++;
	           	pstmt.setString(ind,pObject.getType());
	        }
	        if (pObject.isLengthModified()) {
	           	ind++;
                DbConnManager.setInteger(pstmt,ind,pObject.getLength());
	        }
	        if (pObject.isFormatModified()) {
	           	ind++;
	           	pstmt.setString(ind,pObject.getFormat());
	        }
	        if (pObject.isKeywordModified()) {
	           	ind++;
	           	pstmt.setString(ind,pObject.getKeyword());
	        }
	        // The finally block below closes the statement after countByPreparedStatement has
	        // returned or thrown.
	        return countByPreparedStatement(pstmt);
        } finally {
		  getManager().close(pstmt);
	      freeConnection(con);
		}
    }

    /**
     * Reads positions 1 to 6 in ALL_FIELDS order, so it fits only selects that list all six
     * columns in that order, such as those of loadAll and loadUsingTemplate.
     */
    public MetaColumn decodeRow(ResultSet rs)
    throws  SQLException
    {
        MetaColumn bean = createCalibColumnsBean();

		bean.setTname(rs.getString(1));

		bean.setName(rs.getString(2));

		bean.setType(rs.getString(3));

        bean.setLength(DbConnManager.getInteger(rs,4));

		bean.setFormat(rs.getString(5));

		bean.setKeyword(rs.getString(6));

        // Decoded beans are marked as not new with modified flags reset, so a later save takes the
        // update path rather than inserting the row again.
        bean.isNew(false);
        bean.resetIsModified();
        return bean;
	}

    /**
     * Reads one result column per recognized entry of cols, advancing ind only then, so cols must
     * match the select list built from the same array.
     */
    public MetaColumn decodeRow(ResultSet rs,int[] cols)
    throws  SQLException
    {
	int          ind=0;
    MetaColumn   bean = createCalibColumnsBean();

     for (int i=0;i<cols.length;i++) {
    		 // An ID with no case here is skipped without reading a column, and the next
    		 // recognized ID reads the following position.
    		 switch (cols[i]) {
					 case ID_TNAME :
                     	ind++;
					 	bean.setTname(rs.getString(ind));
	                    break;
					 case ID_NAME :
                     	ind++;
					 	bean.setName(rs.getString(ind));
	                    break;
					 case ID_TYPE :
                     	ind++;
					 	bean.setType(rs.getString(ind));
	                    break;
					 case ID_LENGTH :
                     	ind++;
                        bean.setLength(DbConnManager.getInteger(rs,ind));
	                    break;
					 case ID_FORMAT :
                     	ind++;
					 	bean.setFormat(rs.getString(ind));
	                    break;
					 case ID_KEYWORD :
                     	ind++;
					 	bean.setKeyword(rs.getString(ind));
	                    break;
			 		}
           }
        bean.isNew(false);
        bean.resetIsModified();
        return bean;
    }

    /**
     * Decodes all six columns of every row.
     */
    public MetaColumn[] loadByPreparedStatement(PreparedStatement pstmt)
	throws SQLException
	{
		return loadByPreparedStatement(pstmt,null);
	}

    public MetaColumn[] loadByPreparedStatement(PreparedStatement pstmt,int[] cols)
	throws SQLException
    {

        ResultSet    rs       = null;
        ArrayList    list     = null;
        MetaColumn[] result   = null;

        try {
				// Executes the statement itself, so callers pass a prepared, fully bound statement
				// and keep the duty of closing it.
				rs = pstmt.executeQuery();
				list = new ArrayList();
				while (rs.next()) {
                    if (cols == null) {
                        list.add(decodeRow(rs));
					}
					else {
                        list.add(decodeRow(rs,cols));
					}
				}
		        result = (MetaColumn[]) list.toArray(new MetaColumn[0]);
		} finally {
			// The result array is built before the list is cleared; only the result set is closed
			// here.
			if (list != null) { list.clear(); list = null;}
		    getManager().close(rs);
		}
        return result;
	}

    /**
     * Holds at most one listener; registerListener replaces any earlier one, and passing null
     * turns the calls off.
     */
    private CalibColumnsListener listener = null;

    // REGISTER LISTENER

    public void registerListener(CalibColumnsListener listener) {
    	this.listener = listener;
	}


    // LISTENERS
    void beforeInsert(MetaColumn bean) throws SQLException {
    	// Each hook does nothing without a listener; an SQLException thrown by the listener
    	// propagates out of save.
    	if (listener != null) listener.beforeInsert(bean);
    }

    void afterInsert(MetaColumn bean) throws SQLException {
    	if (listener != null) listener.afterInsert (bean);
    }

    void beforeUpdate(MetaColumn bean) throws SQLException {
    	if (listener != null) listener.beforeUpdate(bean);
    }

    void afterUpdate(MetaColumn bean) throws SQLException {
    	if (listener != null) listener.afterUpdate (bean);
    }

    // To get a unique instance of the DbConnManager.
    DbConnManager getManager() {
    	// Looked up on each call rather than cached, so every close and connection request goes to
    	// whatever instance DbConnManager.getInstance returns at that moment.
    	return DbConnManager.getInstance();
	}

    // Connections are not released here
    void freeConnection(Connection con) {
	}

    // Connection to the calibration DB
    Connection  getConnection() throws SQLException, JdbcConnectionException {
    	// Every data method obtains its connection here, from the manager's calibration
    	// connection.
    	return(getManager().getCalibConnection());
    }
}
