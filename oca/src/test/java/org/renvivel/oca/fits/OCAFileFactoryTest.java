/*
 * Checks how OCAFileFactory turns a directory of headers into OCAFile objects. makeDir writes a
 * text header with typed values, a one-pixel FITS file through nom.tam.fits, a file that is not
 * FITS, an empty text file, and a header in a subfolder. The test reads them with no filter,
 * collecting the files read and skipped, and checks the typed card values and the keywords derived
 * from the name. It repeats the read with the science and calibration filters, with recursive
 * selection, and from an explicit list of files.
 */
package org.renvivel.oca.fits;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;
import nom.tam.util.BufferedFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestFiles;

public class OCAFileFactoryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * No header defines NOTHERE, so it exercises the undefined-value path.
     */
    static final String[] KEYS = { "DPR.CATG", "DET.WIN", "EXPOSED", "EXPTIME", "NOTHERE" };

    private File makeDir() throws Exception {
        File dir = tmp.getRoot();
        // From this name the test expects DP.ID "sci.2020" and OLAS-ID "SCI".
        TestFiles.hdr(dir, "sci.2020.hdr", "INSTRUME='TESTCAM'", "DPR.CATG='SCIENCE'",
                      "DET.WIN=3", "EXPOSED=T", "EXPTIME=12.5", "MJD-OBS=55000.25");

        // HIERARCH support lets the dotted key be written as a HIERARCH ESO card, which is read
        // back as DPR.CATG.
        FitsFactory.setUseHierarch(true);
        Fits fits = new Fits();
        BasicHDU hdu = FitsFactory.HDUFactory(new int[][] { { 1 } });
        hdu.addValue("INSTRUME", "TESTCAM", "");
        hdu.addValue("HIERARCH.ESO.DPR.CATG", "CALIB", "");
        hdu.addValue("EXPTIME", 2.0, "");
        fits.addHDU(hdu);
        BufferedFile out = new BufferedFile(new File(dir, "cal.fits").getPath(), "rw");
        fits.write(out);
        out.close();

        FileOutputStream junk = new FileOutputStream(new File(dir, "broken.fits"));
        junk.write("not a FITS file".getBytes());
        junk.close();
        new File(dir, "notes.txt").createNewFile();
        File sub = tmp.newFolder("sub");
        // This header sits one level down, so only recursive selection reaches it.
        TestFiles.hdr(sub, "deep.hdr", "DPR.CATG='CALIB'");
        return dir;
    }

    @Test
    public void readsHeadersThroughEachModelAndFilter() throws Exception {
        File dir = makeDir();
        OCAFileFactory factory = new OCAFileFactory(dir.getPath());
        ArrayList<OCAFile> read = new ArrayList<OCAFile>();
        ArrayList<File> skipped = new ArrayList<File>();
        // Without recursion, cal.fits and sci.2020.hdr are read, the two unreadable files go to
        // the skipped list, and sub is not entered.
        factory.createOCAFiles(0, KEYS, null, read, skipped);
        assertEquals(2, read.size());
        assertEquals(2, skipped.size()); // broken.fits and notes.txt

        OCAFile cal = read.get(0), sci = read.get(1);
        assertEquals(new File(dir, "cal.fits").getCanonicalPath(), cal.getFilename());
        assertEquals("CALIB", cal.getDprCatg());
        assertEquals("sci.2020", sci.getKeywordValue("DP.ID"));
        assertEquals("SCI", sci.getKeywordValue("OLAS-ID"));
        assertEquals("SCIENCE", sci.getCards().get("DPR.CATG"));
        // Header values are typed: the integer as BigInteger, the logical T as Boolean, the real
        // as BigDecimal. The real is checked with compareTo because BigDecimal.equals also
        // compares scale.
        assertEquals(new BigInteger("3"), sci.getCards().get("DET.WIN"));
        assertEquals(Boolean.TRUE, sci.getCards().get("EXPOSED"));
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) sci.getCards().get("EXPTIME")));
        // A requested keyword that is absent is kept in the cards as an UndefinedFITSValue, but
        // getKeywordValue throws for it.
        assertTrue(sci.getCards().get("NOTHERE") instanceof UndefinedFITSValue);
        try {
            sci.getKeywordValue("NOTHERE");
            fail();
        } catch (UndefinedValueException e) {}

        assertEquals(1, factory.createOCAFiles(0, KEYS, new ScienceFileFilter()).length);
        factory.setRecursiveFileSelection();
        // With recursion, the calibration filter finds cal.fits and sub/deep.hdr, which gives 2.
        assertEquals(2, factory.createOCAFiles(0, KEYS, new CalibFileFilter()).length);
        String[] list = { new File(dir, "sci.2020.hdr").getPath(), new File(dir, "missing.hdr").getPath() };
        // The missing path in the list is passed over without an exception, so only one file
        // results.
        assertEquals(1, new OCAFileFactory(list).createOCAFiles(0, KEYS, null).length);
    }
}
