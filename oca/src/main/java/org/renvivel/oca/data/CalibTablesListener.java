package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * Hooks that the CalibTablesDAO calls around the insert and the update of a MetaTable
 * (calibration DB, calib_tables).
 */
public interface CalibTablesListener {
    void beforeInsert(MetaTable bean) throws SQLException;

    void afterInsert(MetaTable bean) throws SQLException;

    void beforeUpdate(MetaTable bean) throws SQLException;

    void afterUpdate(MetaTable bean) throws SQLException;
}
