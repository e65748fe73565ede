package org.renvivel.oca.dal;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Reads table metadata from a database and answers questions on it.
 */
public class DBMetaData {
    static Logger logger = Logger.getLogger(DBMetaData.class);

    /**
     * Reads the column defaults of a table from the database metadata.
     *
     * @param con the connection to the database holding the table
     * @param tableName the table
     */
    public static TableMetaData getTableMetaData(Connection con, String tableName)
    throws SQLException {
        TableMetaData md = new TableMetaData(tableName);
        DatabaseMetaData dbmd = con.getMetaData();
        ResultSet rs = dbmd.getColumns(null, null, tableName, null);
        try {
            while (rs.next()) {
                String def = rs.getString("COLUMN_DEF");
                if (def != null)
                    md.columnDefaults.put(rs.getString("COLUMN_NAME").toLowerCase(), def);
            }
        } finally {
            rs.close();
        }
        return md;
    }

    /**
     * The value that stands for "no value" in a column: its default, as an
     * SQL literal.
     *
     * @return the column default, or the text <code>null</code> where the
     *         metadata is null, or the column is unknown or has no default
     */
    public static String getNullValueForColumn(TableMetaData md, String colname) {
        Object def = (md == null) ? null : md.columnDefaults.get(colname.toLowerCase());
        if (def == null) {
            logger.debug("no default for column " + colname + ", using null");
            return "null";
        }
        return def.toString();
    }
}
