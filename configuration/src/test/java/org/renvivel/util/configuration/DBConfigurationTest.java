/*
 * Checks that configuration read from a properties file reaches the database settings: the test
 * writes a temporary file, builds a subclass on its path, calls configureDB, then reads back the
 * URL, username and query timeout.
 */
package org.renvivel.util.configuration;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBConfigurationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static class ServiceConfiguration extends DBConfiguration {
        ServiceConfiguration(String path) {
            super(path);
        }
    }

    @Test
    public void configuresTheDatabaseFromTheFile() throws Exception {
        File conf = tmp.newFile("service.properties");
        FileWriter w = new FileWriter(conf);
        // Properties loading drops the spaces around each "=", so the expected values below carry
        // none.
        w.write("database.url = dbhost:4100/ocadb\ndatabase.username = oca\n"
                + "database.password = secret\ndatabase.timeout = 30\n");
        w.close();

        ServiceConfiguration c = new ServiceConfiguration(conf.getPath());
        assertTrue(c.configureDB());
        assertEquals("dbhost:4100/ocadb", c.getDbUrl());
        assertEquals("oca", c.getDbUsername());
        // The timeout line's 30 must reappear as the JdbcTemplate query timeout.
        assertEquals(30, c.getJdbcTemplate().getQueryTimeout());
    }
}
