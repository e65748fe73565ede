package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * Hooks that the CalibColumnsDAO calls around the insert and the update of a MetaColumn
 * (calibration DB, calib_columns).
 */
public interface CalibColumnsListener {
    void beforeInsert(MetaColumn bean) throws SQLException;

    void afterInsert(MetaColumn bean) throws SQLException;

    void beforeUpdate(MetaColumn bean) throws SQLException;

    void afterUpdate(MetaColumn bean) throws SQLException;
}
