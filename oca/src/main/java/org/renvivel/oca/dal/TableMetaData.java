package org.renvivel.oca.dal;

import java.util.Hashtable;

/**
 * The metadata of one database table: the default value of each of its
 * columns, as the database metadata gives it.
 *
 * @see DBMetaData#getTableMetaData
 */
public class TableMetaData {
    /** the table name */
    String tableName;

    /** column name (lower case) to its default, as an SQL expression; absent when it has none */
    Hashtable columnDefaults = new Hashtable();

    TableMetaData(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
