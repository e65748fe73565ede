package org.renvivel.oca.data;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestDb;

public class DaoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesLoadsCountsAndDeletesMetadataRows() throws Exception {
        TestDb.create("oca_dao", tmp.getRoot(), true);
        ObsColumnsDAO dao = ObsColumnsDAO.getInstance();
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
        assertEquals("[det_win, det_mode, mjd_obs]", inserted.toString());

        MetaColumn template = dao.createObsColumnsBean();
        template.setKeyword("DET.MODE");
        MetaColumn[] found = dao.loadUsingTemplate(template);
        assertEquals(1, found.length);
        assertEquals("det_mode", found[0].getName());
        assertEquals(Integer.valueOf(4), found[0].getLength());
        assertEquals(2, dao.loadByWhere("where keyword like 'DET.%'").length);
        assertEquals(3, dao.countWhere("where tname = 'testcam_det'"));

        assertEquals(1, dao.deleteUsingTemplate(template));
        assertEquals(2, dao.countAll());
    }
}
