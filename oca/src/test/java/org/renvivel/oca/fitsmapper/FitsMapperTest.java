/*
 * Checks the two database mappers from FITS keywords to table columns, and the keyword dictionary
 * of types, against a schema seeded once for the class. The seeds give DET.WIN a column in each of
 * two instruments, MJD-OBS one for TESTCAM, and PRO.CATG a column only in the calibration tables.
 * They also give the dictionary three entries, one with a type that has no SQL mapping.
 */
package org.renvivel.oca.fitsmapper;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestDb;

public class FitsMapperTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void metadata() throws Exception {
        TestDb.create("oca_mapper", tmp.getRoot(), true);
        // In each column row the last value is the FITS keyword the column holds. The dictionary
        // entry DET.WINi.NX is the one looked up below through DET.WIN1.NX and DET.WIN12.NX.
        TestDb.execute("oca_mapper",
            "insert into obs_tables values ('testcam_det', 'TESTCAM'), ('testcam_obs', 'TESTCAM'), ('other_det', 'OTHER')",
            "insert into obs_columns values ('testcam_det', 'det_win', 'int', 4, null, 'DET.WIN'),"
                + " ('testcam_obs', 'mjd_obs', 'real', 8, null, 'MJD-OBS'),"
                + " ('other_det', 'det_win2', 'int', 4, null, 'DET.WIN')",
            "insert into calib_tables values ('testcam_calib', 'TESTCAM')",
            "insert into calib_columns values ('testcam_calib', 'pro_catg', 'varchar', 50, null, 'PRO.CATG')",
            "insert into did_parameters (code, parameter, type) values (1, 'DET.WINi.NX', 'integer'),"
                + " (2, 'DET.MODE', 'string'), (3, 'INS.POL', 'complex')");
    }

    @Test
    public void mapsKeywordsOfAnInstrumentToColumns() throws Exception {
        RawDbFitsMapper raw = RawDbFitsMapper.getInstance();
        assertEquals("testcam_obs", raw.getTable("TESTCAM", "MJD-OBS"));
        assertEquals("mjd_obs", raw.getColumn("TESTCAM", "MJD-OBS"));
        assertEquals("testcam_det.det_win", raw.getTableAndColumn("TESTCAM", "DET.WIN"));
        // The same keyword resolves to a different table and column for each instrument.
        assertEquals("other_det.det_win2", raw.getTableAndColumn("OTHER", "DET.WIN"));
        // The calibration mapper reads only calib_tables and calib_columns.
        assertEquals("testcam_calib.pro_catg", CalibDbFitsMapper.getInstance().getTableAndColumn("TESTCAM", "PRO.CATG"));
        try {
            raw.getTable("NOCAM", "DET.WIN");
            fail();
        } catch (DbFitsMapperException e) {}
        try {
            // PRO.CATG has a column only in the calibration tables, so the raw mapper rejects it.
            raw.getColumn("TESTCAM", "PRO.CATG");
            fail();
        } catch (DbFitsMapperException e) {}
    }

    @Test
    public void findsTypesInTheDictionary() throws Exception {
        DbKeywordDictionary dictionary = new DbKeywordDictionary();
        // Both DET.WIN1.NX and DET.WIN12.NX resolve through the single entry DET.WINi.NX, so the
        // index may have one or more digits.
        assertEquals("integer", dictionary.getFitsType("DET.WIN1.NX"));
        assertEquals("int", dictionary.getSQLType("DET.WIN12.NX"));
        // The FITS type integer maps to SQL int, and string maps to varchar(50).
        assertEquals("varchar(50)", dictionary.getSQLType("DET.MODE"));
        try {
            dictionary.getFitsType("DET.NOPE");
            fail();
        } catch (DbKeywordDictionaryException e) {}
        try {
            dictionary.getSQLType("INS.POL");
            fail();
        } catch (DbKeywordDictionaryException e) {
            // The type complex has no SQL mapping, so the message names it.
            assertEquals("Unknown type complex", e.getMessage());
        }
    }
}
