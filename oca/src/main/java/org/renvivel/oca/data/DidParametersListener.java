package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * Hooks that the DidParametersDAO calls around the insert and the update of a DidParameter
 * (dictionary, did_parameters).
 */
public interface DidParametersListener {
    void beforeInsert(DidParameter bean) throws SQLException;

    void afterInsert(DidParameter bean) throws SQLException;

    void beforeUpdate(DidParameter bean) throws SQLException;

    void afterUpdate(DidParameter bean) throws SQLException;
}
