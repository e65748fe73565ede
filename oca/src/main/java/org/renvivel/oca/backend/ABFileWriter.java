/*
 * Writes one tab-separated text file per association block handed to visit. The content comes from
 * header keyword values of the block's exemplar and of its input and associated files, from system
 * properties, and from fixed NONE or UNDEFINED placeholders. A failed keyword lookup
 * (KeywordNotFoundException or UndefinedValueException) falls back to a placeholder and writing
 * goes on, while I/O errors are rethrown as ABVisitorException. A single pass over the input and
 * associated files fills several buffers: raw files, RASSOC, MASSOC, MCALIB, two RB_CONTENT blocks
 * and SOF_CONTENT. These buffers are written out later in a fixed order, so that pass must finish
 * before those sections are written. Between calls the writer keeps only the output directory and
 * the tool version.
 */
package org.renvivel.oca.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedValueException;

/**
 * ABFileWriter writes an association block (AB) file for each visited
 * association block into a directory.
 * <p>
 * The AB file contains basically the following information:
 * <ul>
 * <li> general information and keywords
 * <li> AB name, event and completeness
 * <li> input files, associated files and master calibration files
 * <li> parameter(s)
 * <li> waitfor(s)
 * <li> further information and the status of the AB
 * <li> the RB and SOF sections
 * </ul>
 */
public class ABFileWriter implements ABVisitor {
    /**
     * Directory containing the ABs
     */
    private String dir;

    /** Tag delimiter */
    static final String SEPARATOR  = "\t"; // tab-separated columns

    /** Line delimiter */
    static final String EOL        =
        System.getProperty("line.separator");

    /** Unknown value */
    static final String UNDEFINED   = "UNDEFINED";

    /** "None" value */
    static final String NONE        = "NONE";

    /** Tags to be used in the final AB file for the RB_CONTENT and the
        SOF_CONTENT sections */
    static final String RB_CONTENT  = "RB_CONTENT";
    /**
     * SOF_CONTENT lines carry a filename, a category and RAW or CALIB, one line per input file and
     * per associated file.
     */
    static final String SOF_CONTENT = "SOF_CONTENT";

    /** Tags to be used in the final AB file for raw files, associated
        raw files, associated master files and master calibrations */
    static final String RAWFILE     = "RAWFILE";
    /**
     * Which of RASSOC, MASSOC or MCALIB an associated file goes under depends on its alias, as
     * decided in visit.
     */
    static final String RASSOC      = "RASSOC";
    static final String MASSOC      = "MASSOC";
    static final String MCALIB      = "MCALIB";

    /**
     * In this class it is only used to report the fallback AB root name.
     */
    static Logger logger =
        Logger.getLogger(ABFileWriter.class);

    /**
     * Stays UNDEFINED until setToolVersion is called, and is written as the TOOL_VERSION line.
     */
    private String toolVersion = UNDEFINED;

    /**
     * The directory is not checked here, and each file path is dir plus the platform separator
     * plus the root name plus ".ab". A missing or unwritable directory only shows up when visit
     * opens the FileWriter, as an IOException wrapped in ABVisitorException.
     */
    public ABFileWriter(String dir) {
        if (dir == null)
            throw new IllegalArgumentException("null AB dir");

        this.dir = dir;
    }

    /**
     * Set the version of the tools
     */
    public void setToolVersion(String toolVersion) {
        // No null check is made, so a null version is written as the text "null" through string
        // concatenation.
        this.toolVersion = toolVersion;
    }

    /**
     * Writes the AB file.
     * <p>
     * @param ab the AB to write.
     */
    public void visit(AssociationBlock ab) throws ABVisitorException {
        // Declared outside the try so that the finally block can close it whatever happens.
        FileWriter ab_writer = null;
        try {
            // Get the exemplar
            OCAFile f = ab.getExemplar();

            /****************************************************************
             * Open the AB file for writing:
             */
            String rootId, dpId = null;
            // The DP id of the exemplar becomes the root of the AB file name and of the product
            // root name.
            try {
                dpId = f.getDpId ();
                rootId = dpId;
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                // Fallback root is the current time in milliseconds as a decimal string, so the
                // file becomes "<millis>.ab" in dir.
                rootId = (new Long (Calendar.getInstance ().getTimeInMillis ())).toString ();
                logger.error ("Can't make standard AB root name." +
                              "Using dummy AB root name : " + rootId);
            }

            // GroupEvent
            String groupEvent = ab.getGroupEvent();
            String groupEventExt = ab.getGroupEventExt();
            // A null group event makes AB_EVENT "SINGLE", and any other value is upper-cased.
            String abEvent = (groupEvent == null) ? "SINGLE" : groupEvent.toUpperCase();
            // Example: DP id "X" with extension "B" gives root "X_B", file dir/X_B.ab and product
            // root "r.X_B". Without an extension the root is just "X".
            String rootSuffix = (groupEventExt == null) ? "" : ("_" + groupEventExt);

            // Name of AB
            String ABRootName =
                rootId +
                rootSuffix;

            StringBuffer ABName = new StringBuffer()
                .append(dir)
                .append(File.separator)
                .append(ABRootName)
                .append(".ab");

            File ab_file  = new File(ABName.toString());
            // Read once and used twice with different defaults: NONE for the DATE line and the
            // virtual-file paths, but an empty string for PROD_PATH.
            String dfoDate = System.getProperty("DFO_DATE");
            // FileWriter creates the file or truncates an existing one, and writes in the platform
            // default encoding.
            ab_writer = new FileWriter (ab_file);

            /**
             * Starts writing the AB file. The following information is
             * written:
             *    1. General - TOOL_VERSION, CONFIG_VERSION, INSTRUMENT, DATE
             *    2. Keywords - DPR_CATG, RAW_TYPE, RECIPE, DRS_TYPE
             *       and PACK_DIR
             *    3. Miscellaneous - AB_NAME, AB_EVENT, COMPLETENESS,
             *       PROCESS_STATUS
             *    4. Program ID - OBS.PROG.ID, OBS.ID
             *    5. MJD-OBS and MJD-OBS_MOD
             *    6. Product root name
             *    7. RB name and log name
             *    8. PROD_PATH
             *    9. RAW_MATCH_KEY (keyword/value pairs)
             *   10. Input file(s)
             *   11. Associated raw file(s) and product file(s)
             *   12. Master calibration file(s) for processing and packing
             *   13. Process parameters
             *   14. WAITFOR field(s)
             *   15. QC1 database
             *   16. Further information - PACK_ADD keywords
             *   17. Status of AB
             */
            String INSTRUMENT = null;
            try {
                INSTRUMENT = ab.getInstrument();
            } catch (KeywordNotFoundException | UndefinedValueException ex) {
                // INSTRUMENT also appears in the RB section, so the fallback shows up there too.
                INSTRUMENT = UNDEFINED;
            }

            String DATE = (dfoDate == null) ? NONE : dfoDate;
            // Not defaulted, so an unset property is written as "null". DRS_TYPE below behaves the
            // same way.
            String CONFIG_VERSION = System.getProperty("CONFIG_VERSION");

            // General section
            ab_writer.write ("# general information" + EOL);
            ab_writer.write ("TOOL_VERSION" + SEPARATOR + toolVersion     + EOL);
            ab_writer.write ("CONFIG_VERSION" + SEPARATOR + CONFIG_VERSION + EOL);
            ab_writer.write ("INSTRUMENT" + SEPARATOR + INSTRUMENT       + EOL);
            // Short tag names such as DATE, RECIPE and AB_NAME are followed by two separators
            // rather than one.
            ab_writer.write ("DATE" + SEPARATOR + SEPARATOR + DATE              + EOL + EOL);

            String DPR_CATG = null;
            try {
                DPR_CATG = f.getDprCatg ();
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                DPR_CATG = NONE;
            }

            String RAW_TYPE = null;
            try {
                // RAW_TYPE also becomes a path component of PROD_PATH and of the virtual-file
                // paths, so the NONE fallback appears there as a directory name.
                RAW_TYPE = f.getRawType ();
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                RAW_TYPE = NONE;
            }

            String PACK_DIR = null;
            try {
                PACK_DIR = f.getPackDir ();
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                PACK_DIR = NONE;
            }

            // Other keywords
            ab_writer.write ("DPR_CATG"  + SEPARATOR + DPR_CATG   + EOL);
            ab_writer.write ("RAW_TYPE"  + SEPARATOR + RAW_TYPE   + EOL);
            // The recipe is fetched again for the RB section, so both places reflect whatever
            // getRecipe returns at each call.
            ab_writer.write ("RECIPE"    + SEPARATOR + SEPARATOR  + ab.getRecipe () + EOL);
            ab_writer.write ("DRS_TYPE"  + SEPARATOR + System.getProperty ("DRS_TYPE") + EOL);
            ab_writer.write ("PACK_DIR"  + SEPARATOR + PACK_DIR   + EOL);

            ab_writer.write (EOL);

            // Miscellaneous
            ab_writer.write ("AB_NAME" + SEPARATOR + SEPARATOR +
                       ab_file.getName () + EOL);
            ab_writer.write ("AB_EVENT" + SEPARATOR +
                       abEvent + EOL);
            // Prints COMPLETE when isValid is true and INCOMPLETE otherwise.
            ab_writer.write ("COMPLETENESS" + SEPARATOR +
                       ((ab.isValid ()) ? "" : "IN") + "COMPLETE" + EOL);
            ab_writer.write ("PROCESS_STATUS" + SEPARATOR + "CREATED" + EOL);
            ab_writer.write (EOL);

            // Program ID
            String OBS_PROG_ID = null;
            try {
                OBS_PROG_ID = f.getKeywordValue ("OBS.PROG.ID");
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                // These program keywords fall back to UNDEFINED, whereas DPR_CATG, RAW_TYPE and
                // PACK_DIR fall back to NONE.
                OBS_PROG_ID = UNDEFINED;
            }

            String OBS_ID = null;
            try {
                OBS_ID = f.getKeywordValue ("OBS.ID");
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                OBS_ID = UNDEFINED;
            }

            ab_writer.write ("OBS_PROG_ID" + SEPARATOR + OBS_PROG_ID + EOL);
            ab_writer.write ("OBS_ID" + SEPARATOR + SEPARATOR + OBS_ID + EOL);
            ab_writer.write (EOL);

            // MJD-OBS and MJD-OBS (modified)
            double MJD_OBS = 0.0;
            try {
                MJD_OBS = f.getMjdObs ().doubleValue ();
            }
            catch (KeywordNotFoundException | UndefinedValueException exc) {
                // A missing or undefined MJD-OBS is written as "0.0" through Double's string form.
                MJD_OBS = 0.0;
            }

            double MJD_OBS_MOD = 0.0;
            try {
                // Unlike the other lookups, this one catches any Exception, so any failure at all
                // yields 0.0.
                MJD_OBS_MOD = ab.getModifiedMjdObs ();
            }
            catch (Exception exc) {
                MJD_OBS_MOD = 0.0;
            }

            ab_writer.write ("MJD-OBS" + SEPARATOR +
                       SEPARATOR +
                       MJD_OBS + EOL);
            ab_writer.write ("MJD-OBS_MOD" + SEPARATOR +
                       MJD_OBS_MOD + EOL);
            ab_writer.write (EOL);

            // Define the product root names
            String PROD_ROOT_NAME = "r." + ABRootName;
            // PROD_ROOT_NAME is also the last element of the product path in the RB section.
            ab_writer.write ("PROD_ROOT_NAME" + SEPARATOR + PROD_ROOT_NAME + EOL);
            ab_writer.write (EOL);

            // RB name
            String RB_NAME = NONE;
            // RB_NAME and LOG_NAME are always written as NONE.
            ab_writer.write ("RB_NAME" + SEPARATOR + SEPARATOR + RB_NAME + EOL);
            ab_writer.write ("LOG_NAME" + SEPARATOR + NONE + EOL);
            ab_writer.write (EOL);

            // Production path
            String dateOfRun = (dfoDate == null) ? "" : dfoDate;
            String productDir = ab.getProductDir ();
            // Example: product dir "/p", RAW_TYPE "BIAS" and DFO_DATE unset give "/p/BIAS/", with
            // a trailing separator because dateOfRun is empty.
            String PROD_PATH = productDir +
                File.separator +
                RAW_TYPE +
                File.separator +
                dateOfRun;
            ab_writer.write ("PROD_PATH" + SEPARATOR + PROD_PATH + EOL);
            ab_writer.write (EOL);

            // Raw match keys
            ab_writer.write ("# raw match key" + EOL);

            String[] keys = ab.getMatchKeywords();
            // With no match keywords a single NONE line is written. Otherwise each keyword gets
            // its own key=value line, with values read from the exemplar.
            if (keys.length == 0) {
                ab_writer.write ("RAW_MATCH_KEY" + SEPARATOR + NONE + EOL);
            }

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String val = null;
                try {
                    val = f.getKeywordValue (key);
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {
                    val = UNDEFINED;
                }

                ab_writer.write ("RAW_MATCH_KEY" + SEPARATOR + key +
                           "=" + val + EOL);
            }
            ab_writer.write (EOL);

            /**
             * Here, we have to deal
             * with the following blocks:
             *
             *    1. INPUT files (RAW files)
             *    2. ASSOCIATED RAW files
             *    3. PRODUCTS block
             *    4. Master calibrations used for processing -> MCALIB
             *    5. Master files used for packing -> MASSOC
             *    6. Parameters used for processing -> PARAM block
             *    7. Defined WAITFOR(s)
             *    8. QC1DB contents
             */

            // For INPUT files and building the correspondent RB_CONTENT block
            StringBuffer RAWFILE_buf   = new StringBuffer();
            StringBuffer RASSOC_buf    = new StringBuffer();
            // The two RB_CONTENT buffers are written later as two separate brace-enclosed groups:
            // input files first, then associated files.
            StringBuffer RBCONT_a_buf  = new StringBuffer(); // includes INPUT
            StringBuffer RBCONT_b_buf  = new StringBuffer(); // includes ASSOC_RAW + ASSOC_CALIB

            // SOF section
            StringBuffer SOF_CONT_buf  = new StringBuffer();

            // Each input file adds one line to the SOF, RAWFILE and first RB buffers. All three
            // therefore list the files in the order getInputFiles returns them.
            OCAFile raw[] = ab.getInputFiles ();
            for (int i=0; i < raw.length; i++) {
                String fn = null;
                try {
                    fn = raw[i].getFilename ();
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {
                    // A file whose name or DO class cannot be read is still listed, with UNDEFINED
                    // in that field.
                    fn = UNDEFINED;
                }

                String doClass = null;
                try {
                    doClass = raw[i].getDoClass ();
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {
                    doClass = UNDEFINED;
                }

                // SOF_CONTENT
                SOF_CONT_buf.append (SOF_CONTENT +
                                     SEPARATOR + fn + " " + doClass + " RAW" + EOL);

                // RAWFILE
                RAWFILE_buf.append (RAWFILE +
                                    SEPARATOR + SEPARATOR + fn + SEPARATOR +
                                    doClass + EOL);

                // RB_CONTENT
                RBCONT_a_buf.append (RB_CONTENT + SEPARATOR +
                                     fn + " " + doClass + EOL);
            }

            // Here we build the multiple blocks related to the
            // associated calibration files (filenames and
            // product categories)
            OCAFile assoc[] = ab.getAssociatedFiles ();
            StringBuffer MCALIB_buf = new StringBuffer();
            StringBuffer MASSOC_buf = new StringBuffer();

            String dp_id = null;

            // Each associated file contributes one RB_CONTENT line, one SOF CALIB line and exactly
            // one line to MCALIB, RASSOC or MASSOC.
            for (int i=0; i < assoc.length; i++) {
                String fn = null;
                try {
                    fn = assoc[i].getFilename ();
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {
                    fn = UNDEFINED;
                }

                String proCatg = null;
                try {
                    proCatg = assoc[i].getProCatg ();
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {
                    proCatg = UNDEFINED;
                }

                String pipeFile = null;
                try {
                    // The pipefile is read for every associated file. It is used both for the
                    // virtual path and for the AB name written in MCALIB lines.
                    pipeFile = assoc[i].getPipefile ();
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {
                    pipeFile = UNDEFINED;
                }

                // RB_CONTENT
                RBCONT_b_buf.append (RB_CONTENT + SEPARATOR +
                                     fn + " " + proCatg + EOL);

                // SOF_CONTENT
                SOF_CONT_buf.append (SOF_CONTENT +
                                     SEPARATOR + fn + " " + proCatg + " CALIB" + EOL);

                // The RB_CONTENT and SOF_CONTENT lines above have already been appended with the
                // header filename. The virtual path rewrite below therefore reaches only the
                // MCALIB, RASSOC and MASSOC lines.
                String type      = "REAL";
                // If the file is not real, but VIRTUAL, use productDir/raw_type/date/pipefile
                if (assoc[i].isVirtual()) {
                    // The path is built from DATE, not dateOfRun. Example: product dir "/p",
                    // RAW_TYPE "BIAS", DFO_DATE unset and pipefile "r.A_0001.fits" give
                    // "/p/BIAS/NONE/r.A_0001.fits".
                    type = "VIRTUAL";
                    try {
                        dp_id = assoc[i].getDpId ();
                    } catch (KeywordNotFoundException | UndefinedValueException ex) {
                        dp_id = UNDEFINED;
                    }

                    String extension = "";
                    try {
                        extension = "_" + assoc[i].getProductExtension();
                    } catch (KeywordNotFoundException | UndefinedValueException ex) {
                        extension = "";
                    }

                    // In this case 'fn' is the path of the pipefile
                    fn     = ab.getProductDir () +
                        File.separator +
                        RAW_TYPE +
                        File.separator +
                        DATE +
                        File.separator +
                        pipeFile;
                }

                // If the alias is missing, both flags stay false and the file is listed as a
                // master calibration. An alias holding MASSOC or RASSOC anywhere, its start
                // included, goes to that section; one holding both is listed as RASSOC.
                boolean is_massoc = false;
                boolean is_rassoc = false;

                try {
                    // Each alias lookup has its own catch, so a failure leaves just that flag
                    // false. Upper-casing makes the match case-insensitive: an alias "massoc_flat"
                    // counts as MASSOC.
                    is_massoc = assoc[i].getAlias ().toUpperCase ().indexOf ("MASSOC") >= 0;
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {}

                try {
                    is_rassoc = assoc[i].getAlias ().toUpperCase ().indexOf ("RASSOC") >= 0;
                }
                catch (KeywordNotFoundException | UndefinedValueException ex) {}

                boolean is_calib_category =
                    (!(is_massoc) && !(is_rassoc));

                if (is_calib_category) {
                    // AB name derived from the pipefile: strip the "r." prefix
                    // and everything from "_00" on
                    String mcalibFn = pipeFile;
                    // Example: pipefile "r.ABC_0001.fits" loses its leading "r." to become
                    // "ABC_0001.fits", and is then cut at "_00" to give "ABC.ab". A pipefile of
                    // UNDEFINED stays as it is.
                    if (mcalibFn.indexOf ("r.") == 0)
                        mcalibFn = mcalibFn.substring(2);
                    int ix = 0;
                    // The cut happens only when "_00" is found at index 2 or later. If it is
                    // absent or sits at index 0 or 1, the name is kept whole and gets no ".ab".
                    if ((ix = mcalibFn.indexOf("_00")) > 1)
                        mcalibFn = mcalibFn.substring(0, ix) + ".ab";

                    // An MCALIB line holds REAL or VIRTUAL, the path, the product category and the
                    // derived AB name.
                    MCALIB_buf.append (MCALIB +
                                       SEPARATOR +
                                       SEPARATOR +
                                       type + SEPARATOR + fn + SEPARATOR +
                                       proCatg + SEPARATOR + mcalibFn + EOL);
                }
                else {
                    if (is_rassoc) {
                        RASSOC_buf.append (RASSOC +
                                           SEPARATOR +
                                           SEPARATOR + fn + EOL);
                    }
                    else if (is_massoc) {
                        MASSOC_buf.append (MASSOC +
                                           SEPARATOR +
                                           SEPARATOR + fn + EOL);
                    }
                }
            }

            // Here we dump all out to the AB file
            ab_writer.write ("# input file(s)" + EOL);
            // Every file section that stays empty gets one NONE line, so the tag is always
            // present. The same applies to RASSOC, MCALIB and MASSOC below.
            if (RAWFILE_buf.length () == 0) {
                ab_writer.write (RAWFILE +
                                 SEPARATOR + SEPARATOR + NONE + EOL);
            }
            else
                ab_writer.write (RAWFILE_buf.toString());
            ab_writer.write (EOL);

            ab_writer.write ("# associated raw file(s) " +
                             "(only for SCIENCE; taken from same night only!)" + EOL);
            if (RASSOC_buf.length () == 0) {
                ab_writer.write (RASSOC +
                                 SEPARATOR + SEPARATOR + NONE + EOL);
            }
            else
                ab_writer.write (RASSOC_buf.toString());
            ab_writer.write (EOL);

            ab_writer.write ("# product file(s)" + EOL);
            String PRODUCTS = NONE;
            // The products line is fixed: the tag followed by NONE in two columns.
            ab_writer.write ("PRODUCTS" + SEPARATOR +
                       PRODUCTS + SEPARATOR + NONE + EOL);
            ab_writer.write (EOL);

            ab_writer.write ("# associated mcalib file(s), used for processing" +
                             EOL);
            if (MCALIB_buf.length () == 0) {
                ab_writer.write (MCALIB +
                                 SEPARATOR + SEPARATOR + NONE + EOL);
            }
            else
                ab_writer.write (MCALIB_buf.toString());
            ab_writer.write (EOL);

            ab_writer.write ("# associated mcalib file(s), used for packing" +
                       EOL);
            if (MASSOC_buf.length () == 0) {
                ab_writer.write (MASSOC +
                                 SEPARATOR + SEPARATOR + NONE + EOL);
            }
            else
                ab_writer.write (MASSOC_buf.toString());
            ab_writer.write (EOL);

            // Parameters
            ab_writer.write ("# parameters for processing" + EOL);
            // No parameters are gathered, so PARAM is always NONE.
            ab_writer.write ("PARAM" + SEPARATOR + SEPARATOR + NONE + EOL);
            ab_writer.write (EOL);

            // Waitfors
            ab_writer.write ("# defined waitfors (for CONDOR)" + EOL);
            String[] waitfors = null;
            try {
                waitfors = ab.getWaitfor();
            }
            catch (KeywordNotFoundException | UndefinedValueException ex) {
                // A failed lookup writes one WAITFOR UNDEFINED line, while an empty array writes
                // WAITFOR NONE.
                waitfors = new String[1];
                waitfors[0] = UNDEFINED;
            }

            if (waitfors.length == 0) {
                ab_writer.write ("WAITFOR" + SEPARATOR + SEPARATOR + NONE + EOL);
            }
            else {
                for (int i = 0; i < waitfors.length; i++)
                    ab_writer.write ("WAITFOR" + SEPARATOR + SEPARATOR +
                               waitfors[i] + EOL);
            }

            ab_writer.write (EOL);

            String QC1_DB = NONE;
            ab_writer.write ("# associated QC1 parameters are " +
                       "stored in the following QC1 database table" +
                       EOL);
            ab_writer.write ("QC1_DB" + SEPARATOR +
                       SEPARATOR + QC1_DB + EOL);
            ab_writer.write (EOL);

            // FURTHER
            ab_writer.write ("# further associated information" + EOL);

            String pack_add = System.getProperty ("PACK_ADD");
            String[] packAdd = null;

            // The value is split on single spaces. "A B" gives FURTHER_A and FURTHER_B, each with
            // NONE. Doubled or leading spaces, or an empty property, give empty tokens that
            // produce a bare "FURTHER_" line.
            if (pack_add != null)
                packAdd = pack_add.split (" ");

            if (packAdd != null) {
                for (int i=0; i < packAdd.length; i++) {
                    String field = NONE;
                    ab_writer.write ("FURTHER_" + packAdd[i] +
                               SEPARATOR + field + EOL);
                }
            }
            else {
                // Only when PACK_ADD is unset does a plain FURTHER NONE line appear.
                ab_writer.write ("FURTHER" + SEPARATOR +
                                 NONE + EOL);
            }
            ab_writer.write (EOL);

            // Status of AB
            String user = System.getProperty ("user.name");
            // A failed host lookup throws UnknownHostException, which is an IOException. It is
            // wrapped below, leaving the file partly written but closed.
            String host = InetAddress.getLocalHost ().getHostName ();
            // toLocaleString formats with the default locale, so the AB_STATUS text varies with
            // the JVM settings.
            String date =
                (new Date (Calendar.getInstance ().getTimeInMillis ())).toLocaleString ();
            String AB_STATUS = "created by 'createAB' on " +
                date + " by " + user + " on " + host;

            ab_writer.write ("# status of AB" + EOL);
            ab_writer.write ("TEXEC" + SEPARATOR + SEPARATOR + NONE + EOL);
            ab_writer.write ("AB_STATUS" + SEPARATOR + AB_STATUS + EOL);
            ab_writer.write (EOL);

            //
            // Here we build the second section of the ab file ...
            //

            ab_writer.write ("# ========== RB section starts here ==========" + EOL);

            String recipeName = ab.getRecipe ();

            // The third RB line is the product dir joined with PROD_ROOT_NAME, for example
            // "/p/r.X_B".
            String RBNamePath = ab.getProductDir () +
                File.separator +
                PROD_ROOT_NAME;

            // Recipe, instrument and product path
            ab_writer.write (RB_CONTENT + SEPARATOR + "recipe: " +
                       recipeName + EOL);
            ab_writer.write (RB_CONTENT + EOL);
            ab_writer.write (RB_CONTENT + SEPARATOR + "instrument: " +
                       INSTRUMENT + EOL);
            ab_writer.write (RB_CONTENT + EOL);
            ab_writer.write (RB_CONTENT + SEPARATOR +
                       RBNamePath + EOL);
            ab_writer.write (RB_CONTENT + EOL);
            // If a buffer is empty, its braces are still written, enclosing nothing.
            ab_writer.write (RB_CONTENT + SEPARATOR + "{" + EOL);

            ab_writer.write (RBCONT_a_buf.toString());
            ab_writer.write (RB_CONTENT + SEPARATOR + "}" + EOL);
            ab_writer.write (RB_CONTENT + EOL);

            ab_writer.write (RB_CONTENT + SEPARATOR + "{" + EOL);
            ab_writer.write (RBCONT_b_buf.toString());
            ab_writer.write (RB_CONTENT + SEPARATOR + "}" + EOL);
            ab_writer.write (RB_CONTENT + EOL);

            ab_writer.write (RB_CONTENT + EOL);
            ab_writer.write (EOL);

            ab_writer.write ("# ========== SOF section starts here ==========" + EOL);
            // Raw lines come before CALIB lines because the input loop fills this buffer before
            // the associated-file loop.
            ab_writer.write (SOF_CONT_buf.toString());
            ab_writer.write (EOL);

            // The finally block closes the writer a second time. Closing an already closed
            // FileWriter has no effect.
            ab_writer.close ();
        }
        catch(IOException exc) {
            // The IOException becomes the cause of the ABVisitorException, so callers see a single
            // checked type.
            throw new ABVisitorException(exc);
        }
        finally {
            // A block that fails half-written still has its writer closed.
            if (ab_writer != null) {
                try {
                    ab_writer.close ();
                }
                catch (IOException exc) {}
            }
        }
        return;
    } // visit(AssociationBlock ab)
}
