/*
 * Checks how DbConnManager takes its JDBC settings from OCAProperties and hands out connections.
 * It asks for a connection first with no properties and then with a file missing CALIB_JDBC_URL,
 * expecting JdbcConnectionException both times. It then loads the full file from TestDb.create and
 * checks that all three connections reach the test schema. The last check is that a transaction
 * begun on another thread has its own connection.
 */
package org.renvivel.oca.data;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestDb;
import org.renvivel.oca.properties.OCAProperties;

public class DbConnManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * current_schema() reports the schema that the currentSchema parameter of the JDBC URL
     * selected.
     */
    static String schemaOf(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("select current_schema()");
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void connectsWithTheLoadedProperties() throws Exception {
        DbConnManager manager = DbConnManager.getInstance();
        // Only the calibration username is set directly; the remaining settings must come from the
        // properties.
        manager.setCalibJdbcUsername("postgres");
        try {
            manager.getObsConnection();
            fail("no properties loaded");
        } catch (JdbcConnectionException e) {}

        // load is false so that the test decides which file gets loaded, and when.
        File props = TestDb.create("oca_conn", tmp.getRoot(), false);
        File partial = tmp.newFile("partial.properties");
        String text = new String(Files.readAllBytes(props.toPath()));
        // The regex removes just the CALIB_JDBC_URL line. Asking for the obs connection still
        // fails with only that setting missing.
        Files.write(partial.toPath(), text.replaceAll("CALIB_JDBC_URL=.*\n", "").getBytes());
        OCAProperties.getInstance().loadProperties(partial.getPath());
        try {
            manager.getObsConnection();
            fail("CALIB_JDBC_URL missing");
        } catch (JdbcConnectionException e) {}

        // the calibration settings, set in part, are completed from the properties
        OCAProperties.getInstance().loadProperties(props.getPath());
        assertEquals("oca_conn", schemaOf(manager.getCalibConnection()));
        assertEquals("oca_conn", schemaOf(manager.getObsConnection()));
        assertEquals("oca_conn", schemaOf(manager.getDicConnection()));

        // a transaction begun on another thread is on that thread's own connection
        final Connection[] other = new Connection[1];
        // The lambda swallows any exception, so a failure on that thread shows up as a null in the
        // assertNotNull below.
        Thread t = new Thread(() -> { try { other[0] = manager.beginObsTransaction(); } catch (Exception e) {} });
        t.start();
        // join waits for the thread, so other[0] is set before it is read.
        t.join();
        assertNotNull(other[0]);
        // The main thread's obs connection is a different object and is still in autocommit mode,
        // so the other thread's transaction did not touch it.
        assertNotSame(other[0], manager.getObsConnection());
        assertTrue(manager.getObsConnection().getAutoCommit());
        other[0].close();
    }
}
