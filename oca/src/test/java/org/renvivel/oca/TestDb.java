package org.renvivel.oca;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.renvivel.oca.properties.OCAProperties;

/**
 * A schema of its own for a test, in the PostgreSQL database "test" of this
 * machine, holding the tables of the shipped oca-schema.sql.
 */
public class TestDb {
    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    /**
     * Creates the schema anew and writes the OCA properties that point the
     * three databases at it.
     *
     * @param load whether to load the properties into OCAProperties
     */
    public static File create(String schema, File dir, boolean load) throws Exception {
        String tables = new String(TestDb.class.getResourceAsStream("/oca-schema.sql").readAllBytes(),
                                   StandardCharsets.UTF_8);
        execute(null, "drop schema if exists " + schema + " cascade", "create schema " + schema);
        execute(schema, tables.split(";\\s*\n"));

        File props = new File(dir, "oca.properties");
        FileWriter w = new FileWriter(props);
        for (String db : new String[] { "RAW", "CALIB", "DIC" }) {
            w.write(db + "_JDBC_DRIVER=org.postgresql.Driver\n");
            w.write(db + "_JDBC_URL=" + URL + "?currentSchema=" + schema + "\n");
            w.write(db + "_JDBC_USERNAME=postgres\n" + db + "_JDBC_PASSWORD=\n");
        }
        w.write("DB_CLASS_TABLE_NAME=oca_class\n");
        w.close();
        if (load)
            OCAProperties.getInstance().loadProperties(props.getPath());
        return props;
    }

    /** Runs statements in the schema (or in the database, with a null schema). */
    public static void execute(String schema, String... sql) throws Exception {
        Connection c = DriverManager.getConnection(schema == null ? URL : URL + "?currentSchema=" + schema,
                                                   "postgres", "");
        Statement st = c.createStatement();
        for (String s : sql)
            if (!s.trim().isEmpty())
                st.execute(s);
        c.close();
    }
}
