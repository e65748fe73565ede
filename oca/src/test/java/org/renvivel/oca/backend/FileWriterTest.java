/*
 * Builds one AssociationBlock by hand from two text headers and two calibration entries, runs
 * ABFileWriter and RBFileWriter over it, and checks the text of the .ab and .rb files. The inputs
 * come from OCAFileFactory, with the extra keywords the writers read. The calibrations are OCAFile
 * objects built from Hashtables, one marked VIRTUAL and one not. A last step checks that
 * RBFileWriter raises ABVisitorException when a directory already sits at the .rb name.
 */
package org.renvivel.oca.backend;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestFiles;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;

public class FileWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesABAndRBFiles() throws Exception {
        File raw = tmp.newFolder("raw");
        TestFiles.hdr(raw, "sci1.hdr", "INSTRUME='TESTCAM'", "DPR.CATG='SCIENCE'", "MJD-OBS=55000.5",
                      "DO.CLASS='SCI_OBJ'", "DO.CATG='OBJECT'", "RAW.TYPE='IMG'");
        // sci0 carries MJD-OBS.MOD; its value 55000.2 is the one the block reports as MJD-OBS_MOD.
        // The block is named after sci0.
        TestFiles.hdr(raw, "sci0.hdr", "INSTRUME='TESTCAM'", "DPR.CATG='SCIENCE'", "MJD-OBS=55000.25",
                      "MJD-OBS.MOD=55000.2", "DO.CLASS='SCI_OBJ'", "DO.CATG='OBJECT'", "RAW.TYPE='IMG'");
        // The keyword list asks the factory to read these cards as well, because the writers print
        // DO.CLASS, DO.CATG, RAW.TYPE and MJD-OBS.MOD. The null argument means no filter is
        // applied.
        OCAFile[] inputs = new OCAFileFactory(raw.getPath()).createOCAFiles(0,
            new String[] { "MJD-OBS.MOD", "DO.CLASS", "DO.CATG", "RAW.TYPE" }, null);

        // The VIRTUAL key, even with an empty value, makes this entry an MCALIB VIRTUAL line whose
        // path is built under the product directory. The .rb file lists its LINKNAME.
        Hashtable master = new Hashtable();
        master.put("FILENAME", "r.flat1_0001.fits");
        master.put("LINKNAME", "r.flat1_0001.fits");
        master.put("PIPEFILE", "r.flat1_0001.fits");
        master.put("PRO.CATG", "MASTER_FLAT");
        master.put("DO.CATG", "MASTER_FLAT");
        master.put("ALIAS", "FLAT");
        master.put("VIRTUAL", "");
        // This entry has no VIRTUAL key, so the .ab lists its FILENAME on a MASSOC line, while the
        // .rb lists its LINKNAME, bias1.fits.
        Hashtable packed = new Hashtable();
        packed.put("FILENAME", "/calib/bias1.fits");
        packed.put("LINKNAME", "bias1.fits");
        packed.put("PRO.CATG", "MASTER_BIAS");
        packed.put("DO.CATG", "MASTER_BIAS");
        packed.put("ALIAS", "MASSOC_BIAS");

        AssociationBlock ab = new AssociationBlock();
        ab.setInputFiles(inputs);
        ab.setAction("reduce");
        ab.setGroupEventExt("red");
        // Each match keyword is written with the input's value, here as RAW_MATCH_KEY
        // INSTRUME=TESTCAM.
        ab.setMatchKeywords(new String[] { "INSTRUME" });
        ab.setAssociatedFiles(new OCAFile[] { new OCAFile(master), new OCAFile(packed) });
        ab.setRecipe("do_reduce");
        ab.setRecipeParams(new String[] { "--level=2" });
        // An invalid block is written with COMPLETENESS INCOMPLETE.
        ab.setValid(false);
        ab.setProductDir("/prod");

        File out = tmp.newFolder("out");
        // The DFO_DATE value becomes a directory level in the MCALIB path and in the .rb product
        // path.
        System.setProperty("DFO_DATE", "2009-06-18");
        // Both writers visit the same block, and each names its file after the block name plus its
        // own extension.
        new ABFileWriter(out.getPath()).visit(ab);
        new RBFileWriter(out.getPath()).visit(ab);

        String abText = new String(Files.readAllBytes(new File(out, "sci0_red.ab").toPath()));
        assertTrue(abText.contains("AB_NAME\t\tsci0_red.ab\n"));
        assertTrue(abText.contains("INSTRUMENT\tTESTCAM\n"));
        assertTrue(abText.contains("COMPLETENESS\tINCOMPLETE\n"));
        assertTrue(abText.contains("MJD-OBS_MOD\t55000.2\n"));
        assertTrue(abText.contains("RAW_MATCH_KEY\tINSTRUME=TESTCAM\n"));
        assertTrue(abText.contains("RAWFILE\t\t" + inputs[0].getFilename() + "\tSCI_OBJ\n"));
        // Worked path: /prod, then IMG (the RAW.TYPE of the inputs), then the DFO_DATE value, then
        // the PIPEFILE r.flat1_0001.fits. The last field is the block it waits for, which the
        // WAITFOR line repeats.
        assertTrue(abText.contains("MCALIB\t\tVIRTUAL\t/prod/IMG/2009-06-18/r.flat1_0001.fits\tMASTER_FLAT\tflat1.ab\n"));
        assertTrue(abText.contains("MASSOC\t\t/calib/bias1.fits\n"));
        assertTrue(abText.contains("WAITFOR\t\tflat1.ab\n"));
        assertTrue(abText.contains("RB_CONTENT\trecipe: do_reduce\n"));
        assertTrue(abText.contains("RB_CONTENT\t/prod/r.sci0_red\n"));

        String rb = new String(Files.readAllBytes(new File(out, "sci0_red.rb").toPath()));
        // The .rb layout is, in order: the recipe; the instrument in lower case; the product path
        // with the DFO_DATE level; a brace block of inputs, each with its DO.CATG; a brace block
        // of calibrations, each as LINKNAME and PRO.CATG; then the recipe parameters. Sections are
        // separated by blank lines.
        assertEquals("recipe: do_reduce\n\ninstrument: testcam\n\n/prod/2009-06-18/r.sci0_red\n\n"
                     + "{\n" + inputs[0].getFilename() + " OBJECT\n" + inputs[1].getFilename() + " OBJECT\n}\n\n"
                     + "{\nr.flat1_0001.fits MASTER_FLAT\nbias1.fits MASTER_BIAS\n}\n\n--level=2\n", rb);

        // an RB that cannot be moved to its name is a failure
        File blocked = tmp.newFolder("blocked");
        // A non-empty directory at sci0_red.rb keeps the writer from putting the finished file
        // under that name.
        new File(blocked, "sci0_red.rb/old").mkdirs();
        try {
            new RBFileWriter(blocked.getPath()).visit(ab);
            // This line is reached only if visit returns without throwing.
            fail("not moved");
        } catch (ABVisitorException e) {}
    }
}
