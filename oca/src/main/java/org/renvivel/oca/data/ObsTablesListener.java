package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * Hooks that the ObsTablesDAO calls around the insert and the update of a MetaTable
 * (raw DB, obs_tables).
 */
public interface ObsTablesListener {
    void beforeInsert(MetaTable bean) throws SQLException;

    void afterInsert(MetaTable bean) throws SQLException;

    void beforeUpdate(MetaTable bean) throws SQLException;

    void afterUpdate(MetaTable bean) throws SQLException;
}
