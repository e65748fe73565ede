/*
 * Exercises OCATableDAO and OCAMetaTableDAO on one PostgreSQL schema built for the whole class,
 * with three data_products rows seeded. The first test creates a keyword table for an instrument,
 * adds empty rows for the products matching a LIKE pattern, updates one of them through a join,
 * reads rows back and drops the table. The second creates a metadata table with and without a
 * primary key and reads its column defaults through DBMetaData. Both tests check the
 * keyword-to-column mapping in RawDbFitsMapper after creating tables.
 */
package org.renvivel.oca.data;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestDb;
import org.renvivel.oca.dal.DBMetaData;
import org.renvivel.oca.dal.TableMetaData;
import org.renvivel.oca.fitsmapper.RawDbFitsMapper;

public class TableDaoTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void database() throws Exception {
        TestDb.create("oca_table", tmp.getRoot(), true);
        TestDb.execute("oca_table", "insert into data_products values ('sci1'), ('sci2'), ('flat1')");
    }

    @Test
    public void createsFillsUpdatesAndDropsAKeywordTable() throws Exception {

        OCATableDAO dao = new OCATableDAO("testcam_kw");
        // The keyword DPR.CATG becomes the column DPR_CATG of testcam_kw, and creating the table
        // records that mapping for TESTCAM.
        dao.create("TESTCAM", Arrays.asList("DET.WIN", "DPR.CATG"));
        assertEquals("testcam_kw.DPR_CATG", RawDbFitsMapper.getInstance().getTableAndColumn("TESTCAM", "DPR.CATG"));
        // 'sci%' matches sci1 and sci2 but not flat1, so the table gets two rows.
        dao.insertEmptyRecords(new String[] { "sci%" });

        Hashtable values = new Hashtable();
        values.put("DPR.CATG", "SCIENCE");
        // The where clause joins the keyword table to data_products and limits the update to sci2.
        dao.update(values, "data_products", "data_products.dp_id = testcam_kw.dp_id and data_products.dp_id = 'sci2'");

        String[] fields = { "DET.WIN", "DPR.CATG" };
        Map row = dao.getRow("sci2", fields);
        assertEquals("SCIENCE", row.get("DPR.CATG"));
        // A column that was never set is returned as an empty string.
        assertEquals("", row.get("DET.WIN"));
        String[][] all = dao.getAllRows(fields);
        assertEquals(2, all.length);
        // The rows are sorted by dp_id because the order getAllRows returns them in is not fixed.
        // Each row holds the dp_id first, then the fields in the order asked.
        Arrays.sort(all, (a, b) -> a[0].compareTo(b[0]));
        assertArrayEquals(new String[] { "sci1", "", "" }, all[0]);
        assertArrayEquals(new String[] { "sci2", "", "SCIENCE" }, all[1]);
        dao.dropTable();
        // Once the table is dropped, reading from it raises SQLException.
        try {
            dao.getRow("sci1", fields);
            fail("dropped");
        } catch (java.sql.SQLException e) {}
    }

    @Test
    public void createsMetaTablesWithAndWithoutTheKey() throws Exception {
        Connection c = DbConnManager.getInstance().getObsConnection();
        for (boolean key : new boolean[] { true, false }) {
            String name = key ? "meta_key" : "meta_nokey";
            OCAMetaTableDAO dao = new OCAMetaTableDAO(name, RawDbFitsMapper.getInstance(), c);
            // The map is cleared so that the columns added in the previous pass of the loop are
            // not carried over.
            dao.clearMap();
            dao.add("DET.WIN", "int", "0");
            dao.add("INS.OK", "char(1)", "Y");
            Map columns = new HashMap();
            columns.put("DET.WIN", new OCAMetaTableDAO.NUplet("int", null));
            columns.put("INS.OK", new OCAMetaTableDAO.NUplet("char(1)", null));
            dao.create("TESTCAM", columns, key);

            TableMetaData md = DBMetaData.getTableMetaData(c, name);
            assertEquals("0", DBMetaData.getNullValueForColumn(md, "det_win"));
            // PostgreSQL stores char(1) as bpchar, so the 'Y' default reads back as a cast
            // expression, while the int default reads back as 0.
            assertEquals("'Y'::bpchar", DBMetaData.getNullValueForColumn(md, "ins_ok"));
            // next() is true only when getPrimaryKeys returns a row, so it matches whether the
            // table was created with the key.
            assertEquals(key, c.getMetaData().getPrimaryKeys(null, null, name).next());
            dao.dropTable();
        }
        // Although meta_nokey was created after meta_key and both were dropped, DET.WIN still maps
        // to meta_key.
        assertEquals("meta_key.DET_WIN", RawDbFitsMapper.getInstance().getTableAndColumn("TESTCAM", "DET.WIN"));
    }
}
