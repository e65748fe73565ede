/*
 * Reads and writes rows of one named table whose column names come from keywords, with '.' and '-'
 * replaced by '_'. Each TableDAO keeps a single connection for its whole life, either taken from
 * DbConnManager's observation connection or passed in. Every statement runs on that connection,
 * and each method closes only its own statement, never the connection. addTableColumn records a
 * column description and registers the keyword-to-column mapping with the DbFitsMapper. update,
 * getRow and getAllRows turn keywords into column names with the same keywordToColumn rule, and
 * rows are addressed by their dp_id column.
 */
package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.oca.fitsmapper.DbFitsMapper;
import org.renvivel.oca.fitsmapper.RawDbFitsMapper;

public class TableDAO {

    private DbConnManager connManager;

    private Connection conn;

    private Hashtable columns;

    private String tableName;
    
    private static Logger logger = Logger.getLogger(TableDAO.class); 
    
    private DbFitsMapper dbFitsMapper;

    public TableDAO(String tableName) throws SQLException, JdbcConnectionException {
        this.tableName = tableName;
        this.connManager = DbConnManager.getInstance();
        this.conn = connManager.getObsConnection();
        this.columns = new Hashtable();
        this.dbFitsMapper = RawDbFitsMapper.getInstance();
    }
    
    /**
     * connManager stays null with this constructor; the other methods call
     * DbConnManager.getInstance() directly rather than reading that field.
     */
    public TableDAO(String tableName, DbFitsMapper dbFitsMapper, Connection conn) throws SQLException, JdbcConnectionException {
        this.tableName = tableName;
        this.conn = conn;
        this.columns = new Hashtable();
        this.dbFitsMapper = dbFitsMapper;
    }

    /**
     * Registers a column for the keyword and maps it in the FITS mapper.
     */
    public void addTableColumn(String keyword, String colDesc) {
        // Columns are keyed by column name, so "A.B" and "A-B" both become "A_B" and the second
        // description replaces the first.
        String columnName = keywordToColumn(keyword);
        columns.put(columnName, colDesc);
        dbFitsMapper.addColumn(keyword, tableName, columnName);
    }

    /**
     * Turns a keyword into a column name ('.' and '-' become '_').
     */
    public static String keywordToColumn(String keyword) {
        // For example "DET.CHIP-1" becomes "DET_CHIP_1"; a null keyword throws
        // NullPointerException.
        return keyword.replace('.', '_').replace('-', '_');
    }

    public void clearTableColumns() {
        columns.clear();
    }


    /**
     * Builds one "column=?" per hkeys entry and queues its value in the same order, so placeholder
     * n receives the n-th value; tablesToUpdate and whereClause are pasted into the SQL as text.
     * For example {A.B=1} with "X" and "W" gives " update T set  A_B=? from X where W". Values
     * must be Strings or the cast fails.
     */
    public void update(Hashtable hkeys, String tablesToUpdate, String whereClause)
            throws SQLException, JdbcConnectionException {
        PreparedStatement ps = null;

        StringBuffer sql = new StringBuffer();
        LinkedList values = new LinkedList();
        sql.append(" update " + getTableName() + " set  ");
        Enumeration keys = hkeys.keys();
        while (keys.hasMoreElements()) {

            String keyword = (String) keys.nextElement();
            String value = (String) hkeys.get(keyword);
            String columnName = keywordToColumn(keyword);
            sql.append(columnName + "=?");
            values.add(value);
            // Commas go only between assignments, never after the last one.
            if (keys.hasMoreElements())
                sql.append(",");
        }
        sql.append(" from " + tablesToUpdate);
        sql.append(" where " + whereClause);

        ps = conn.prepareStatement(sql.toString());
        try {
            int index = 0;
            for (Iterator i = values.iterator(); i.hasNext();) {
                index++;
                ps.setString(index, (String) i.next());
            }
            ps.executeUpdate();
        } finally {
            DbConnManager.getInstance().close(ps);
        }

        // Logging happens only after a successful execution, because an exception leaves the
        // method from the finally block first.
        logger.debug(sql.toString());
        
    }

    public void dropTable() throws SQLException, JdbcConnectionException {
        PreparedStatement ps = null;

        StringBuffer sql = new StringBuffer();
        sql.append("drop table " + getTableName());

        ps = conn.prepareStatement(sql.toString());
        try {
            ps.executeUpdate();
        } finally {
            DbConnManager.getInstance().close(ps);
        }
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns a map keyed by the original keywords, with SQL nulls stored as "". If no row has
     * this dp_id the map is empty, and if several do only the first is read. A keyword without a
     * matching column makes getString throw SQLException.
     */
    public Map getRow(String dp_id, String[] fields) throws SQLException {
        // execute a select in the table getTableName()
        // get the dp_id
        Map table = new Hashtable();
        String sql = "select * from " + getTableName() + " where dp_id=?";
        PreparedStatement ps = conn.prepareStatement(sql);
        // closing the statement closes its result set too
        try {
            ps.setString(1, dp_id);
            ResultSet rs = ps.executeQuery();
            String value = "";
            if (rs.next()) {
                for (int row = 0; row < fields.length; row++) {
                    String field = fields[row];
                    value = rs.getString(keywordToColumn(field));
                    if (value == null)
                        table.put(field, "");
                    else
                        table.put(field, value);
                }
            }
        } finally {
            DbConnManager.getInstance().close(ps);
        }
        return table;
    }

    public String[][] getAllRows(String[] fields) throws SQLException {
        LinkedList table = new LinkedList();
        
        String sql = "select * from " + getTableName();
        PreparedStatement ps = conn.prepareStatement(sql);
        // closing the statement closes its result set too
        try {
            ResultSet rs = ps.executeQuery();
            String value = "";
            
            while (rs.next()) {
				
				// Slot 0 holds dp_id and field i goes to slot i+1, so fields {"A.B"} yields
				// {dp_id, value of A_B}.
				String record[] = new String[fields.length+1];

				record[0] = rs.getString("dp_id");

				for (int row = 0; row < fields.length; row++) {
                    String field = fields[row];
                    value = rs.getString(keywordToColumn(field));
                    if (value == null)
                        record[row+1] = "";
                    else
                        record[row+1] = value;
                    
                }
				
				table.add(record);
				
				
            }
        } finally {
            DbConnManager.getInstance().close(ps);
        }

		// Each row array is replaced by the stored record; with no rows the result has length
		// zero.
		String[][] results = new String[table.size()][fields.length+1];
		int j=0;
		for(Iterator i = table.iterator(); i.hasNext(); j++){
			results[j]=(String[])i.next();
		}
		return results;
    }

    public Connection getConnection() {
        return conn;
    }
    
    public Hashtable getColumns(){
        return columns;
    }

	public DbFitsMapper getDbFitsMapper() {
		return dbFitsMapper;
	}
	
}
