/*
 * Runs the metadata DAOs against a fresh PostgreSQL schema made by TestDb.create, which also loads
 * the properties that point the DAOs at that schema. The first test saves three obs_columns beans,
 * checks that a listener sees each insert, then queries by template, by where clause and by count,
 * and deletes by template. The second seeds rows with plain SQL. It checks that save updates the
 * row a bean was loaded from, even after the columns that find that row change, and that a bean
 * never read or written has no row to update.
 */
package org.renvivel.oca.data;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestDb;

public class DaoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesLoadsCountsAndDeletesMetadataRows() throws Exception {
        // Both tests recreate the oca_dao schema, so rows left by one test do not change the
        // other's counts.
        TestDb.create("oca_dao", tmp.getRoot(), true);
        ObsColumnsDAO dao = ObsColumnsDAO.getInstance();
        // The list is final so the anonymous listener can add to it.
        final Vector<String> inserted = new Vector<String>();
        dao.registerListener(new ObsColumnsListener() {
            public void beforeInsert(MetaColumn bean) {}
            public void afterInsert(MetaColumn bean) { inserted.add(bean.getName()); }
            public void beforeUpdate(MetaColumn bean) {}
            public void afterUpdate(MetaColumn bean) {}
        });
        String[][] rows = { { "det_win", "DET.WIN" }, { "det_mode", "DET.MODE" }, { "mjd_obs", "MJD-OBS" } };
        for (String[] row : rows) {
            MetaColumn c = dao.createObsColumnsBean();
            c.setTname("testcam_det");
            c.setName(row[0]);
            c.setKeyword(row[1]);
            c.setType("int");
            c.setLength(4);
            dao.save(c);
        }
        // The names come back in save order, one per save, so each save of a new bean is an insert
        // that calls afterInsert once.
        assertEquals("[det_win, det_mode, mjd_obs]", inserted.toString());

        MetaColumn template = dao.createObsColumnsBean();
        template.setKeyword("DET.MODE");
        // Only the keyword is set on the template, and just one of the three rows has DET.MODE.
        MetaColumn[] found = dao.loadUsingTemplate(template);
        assertEquals(1, found.length);
        assertEquals("det_mode", found[0].getName());
        assertEquals(Integer.valueOf(4), found[0].getLength());
        // 'DET.%' matches DET.WIN and DET.MODE but not MJD-OBS, which gives 2.
        assertEquals(2, dao.loadByWhere("where keyword like 'DET.%'").length);
        assertEquals(3, dao.countWhere("where tname = 'testcam_det'"));

        // The delete returns the number of rows removed, which leaves 3 - 1 = 2.
        assertEquals(1, dao.deleteUsingTemplate(template));
        assertEquals(2, dao.countAll());
    }

    @Test
    public void updatesOnlyTheRowABeanWasReadOrWritten() throws Exception {
        TestDb.create("oca_dao", tmp.getRoot(), true);
        // The fifth value, the null format, is what the later column save must match to find its
        // row.
        String columns = " values ('t', 'c1', 'int', 4, null, 'K1'), ('t', 'c2', 'int', 4, null, 'K2')";
        TestDb.execute("oca_dao", "insert into obs_tables values ('t1', 'CAM'), ('t2', 'CAM')",
            "insert into calib_tables values ('t1', 'CAM'), ('t2', 'CAM')",
            "insert into obs_columns" + columns, "insert into calib_columns" + columns,
            "insert into did_parameters (code, parameter) values (1, 'K1'), (2, 'K2')");

        // both columns that find the row change
        MetaTable table = ObsTablesDAO.getInstance().loadByWhere("where name = 't1'")[0];
        // Both the name and the instrument change before the save. Of the two CAM rows, one
        // remains afterwards, so the update hit the row loaded as t1 and did not insert a new one.
        table.setName("t3");
        table.setInstrume("CAM2");
        ObsTablesDAO.getInstance().save(table);
        assertEquals(1, ObsTablesDAO.getInstance().loadByWhere("where instrume = 'CAM'").length);

        table = CalibTablesDAO.getInstance().loadByWhere("where name = 't2'")[0];
        table.setInstrume("CAM2");
        CalibTablesDAO.getInstance().save(table);
        // Only t2 was updated, so t1 is still the one CAM row.
        assertEquals("t1", CalibTablesDAO.getInstance().loadByWhere("where instrume = 'CAM'")[0].getName());

        // a null format is matched, and a second save finds the row the first one wrote
        MetaColumn column = ObsColumnsDAO.getInstance().loadByWhere("where name = 'c1'")[0];
        column.setLength(8);
        // The second save changes the keyword after the first save changed the length. It must
        // find the row by the values the first save wrote.
        ObsColumnsDAO.getInstance().save(column);
        column.setKeyword("K3");
        ObsColumnsDAO.getInstance().save(column);
        // One row matches because both changes landed on c1, while c2 still has length 4 and
        // keyword K2.
        assertEquals(1, ObsColumnsDAO.getInstance().loadByWhere("where length = 8 or keyword = 'K3'").length);

        column = CalibColumnsDAO.getInstance().loadByWhere("where name = 'c2'")[0];
        column.setType("float");
        CalibColumnsDAO.getInstance().save(column);
        assertEquals(1, CalibColumnsDAO.getInstance().countWhere("where type = 'float'"));

        DidParameter parameter = DidParametersDAO.getInstance().loadByWhere("where code = 2")[0];
        parameter.setUnit("s");
        DidParametersDAO.getInstance().save(parameter);
        assertEquals(1, DidParametersDAO.getInstance().loadByWhere("where unit = 's'").length);

        // a bean never read or written has no row to update
        table = ObsTablesDAO.getInstance().createObsTablesBean();
        // isNew(false) sends save down the update path for a bean that was never loaded, so there
        // is no stored row to match, and save throws SQLException.
        table.isNew(false);
        table.setName("t4");
        try {
            ObsTablesDAO.getInstance().save(table);
            fail("no row");
        } catch (SQLException e) {}
        // The failed save left the table at its two rows, t3 and t2.
        assertEquals(2, ObsTablesDAO.getInstance().loadAll().length);
    }
}
