/*
 * Runs CreateAB.run from end to end on a rules file and a folder of text headers, then checks the
 * association (.ab) and recipe (.rb) files it writes, its exit status, and its error report for a
 * rule file with a syntax error. Each test writes its inputs into a TemporaryFolder, the rules
 * through rules() and the headers through TestFiles.hdr. The run takes the rules path, the raw
 * directory and the output directory, in that order.
 */
package org.renvivel.oca;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateABTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The two classification rules set DO.CATG from DPR.CATG. The select rules turn those
     * categories into flat and science blocks. The science action associates the MASTER_FLAT
     * product of the flat action, which is why the science block refers to flat1.ab.
     */
    static final String RULES =
        "if DPR.CATG == 'CALIB' then { DO.CATG = 'FLAT'; RAW.TYPE = 'FLAT'; }\n"
        + "if DPR.CATG == 'SCIENCE' then { DO.CATG = 'OBJECT'; RAW.TYPE = 'SCIENCE'; }\n"
        + "select execute(flat) where DO.CATG == 'FLAT';\n"
        + "select execute(science) where DO.CATG == 'OBJECT' associate NIGHT and like sci;\n"
        + "action flat { recipe make_flat; product MASTER_FLAT { PRO.CATG = 'MASTER_FLAT'; } }\n"
        + "action science { select frame as MASTER_FLAT from calibFiles where PRO.CATG == 'MASTER_FLAT'; recipe reduce; }\n";

    private File rules(String text) throws Exception {
        File f = tmp.newFile("rules.oca");
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void writesTheBlocksOfARawDirectory() throws Exception {
        File raw = tmp.newFolder("raw");
        TestFiles.hdr(raw, "flat1.hdr", "INSTRUME='TESTCAM'", "DPR.CATG='CALIB'", "MJD-OBS=55000.1");
        TestFiles.hdr(raw, "flat2.hdr", "INSTRUME='TESTCAM'", "DPR.CATG='CALIB'", "MJD-OBS=55000.2");
        TestFiles.hdr(raw, "sci1.hdr", "INSTRUME='TESTCAM'", "DPR.CATG='SCIENCE'", "MJD-OBS=55000.3");
        File out = new File(tmp.getRoot(), "out");
        // The DFO_DATE value appears as a directory level in the virtual master-flat path checked
        // below. System properties are global to the JVM, so this value stays set for later tests
        // in the same run.
        System.setProperty("DFO_DATE", "2009-06-18");

        assertEquals(0, CreateAB.run(new String[] { rules(RULES).getPath(), raw.getPath(), out.getPath() }));
        // A TreeSet sorts the names, so the check does not depend on the order File.list returns.
        // Both flats form one block named after flat1, and the science block's name ends in the
        // "sci" given after "like".
        assertEquals("[flat1.ab, flat1.rb, sci1_sci.ab, sci1_sci.rb]",
                     new java.util.TreeSet<String>(java.util.Arrays.asList(out.list())).toString());

        String flat = read(out, "flat1.ab");
        // The RAWFILE lines hold canonical paths, so the expected text is built the same way.
        assertTrue(flat.contains("RAWFILE\t\t" + new File(raw, "flat1.hdr").getCanonicalPath()));
        assertTrue(flat.contains("RAWFILE\t\t" + new File(raw, "flat2.hdr").getCanonicalPath()));
        String sci = read(out, "sci1_sci.ab");
        assertTrue(sci.contains("COMPLETENESS\tCOMPLETE\n"));
        assertTrue(sci.contains("RAWFILE\t\t" + new File(raw, "sci1.hdr").getCanonicalPath()));
        // The master flat is not produced yet, so it is listed as VIRTUAL. Its path is the output
        // directory, then SCIENCE (the RAW.TYPE of the input), then the DFO_DATE value, then the
        // product name; the last field is the block that makes it.
        assertTrue(sci.contains("MCALIB\t\tVIRTUAL\t" + out.getPath() + "/SCIENCE/2009-06-18/r.flat1_0001.fits\tMASTER_FLAT\tflat1.ab\n"));
        assertTrue(sci.contains("WAITFOR\t\tflat1.ab\n"));
        // The instrument value TESTCAM is written in lower case in the recipe block.
        assertTrue(read(out, "sci1_sci.rb").startsWith("recipe: reduce\n\ninstrument: testcam\n"));
    }

    @Test
    public void aSyntaxErrorStopsWithItsLineAndColumn() throws Exception {
        // System.err is captured so the test can read the parse error report; the finally block
        // puts the real stream back even when the run throws.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream saved = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            File rules = rules("select execute(flat) where DO.CATG == 'FLAT';\naction flat { recipe; }\n");
            assertEquals(1, CreateAB.run(new String[] { rules.getPath(), tmp.getRoot().getPath(), tmp.getRoot().getPath() }));
        } finally {
            System.setErr(saved);
        }
        // The captured text is passed as the assertion message, so a failure shows what was
        // actually printed.
        assertTrue(err.toString(), err.toString().contains("line 2, column 21"));
    }
}
