package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * Hooks that the ObsColumnsDAO calls around the insert and the update of a MetaColumn
 * (raw DB, obs_columns).
 */
public interface ObsColumnsListener {
    void beforeInsert(MetaColumn bean) throws SQLException;

    void afterInsert(MetaColumn bean) throws SQLException;

    void beforeUpdate(MetaColumn bean) throws SQLException;

    void afterUpdate(MetaColumn bean) throws SQLException;
}
