package org.renvivel.oca.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.misc.Conversions;

/**
 * <p>
 * Reduction block concrete visitor implementation.
 * </p>
 */
public class RBFileWriter implements ABVisitor {

    // The directory in which the reduction blocks will be written
    private String rbDir;

    // Cached static members
    static final String EOL = System.getProperty("line.separator");
    static final String UNDEFINED = "UNDEFINED";
    static Logger logger = Logger.getLogger(RBFileWriter.class);

    /**
     * Create a reduction block formatter writer instance.
     *
     * @param rbDir The name of the directory to write the reduction blocks in.
     */
    public RBFileWriter(String rbDir) {
        // Rejected here so that every path built in visit() starts with a real directory.
        if (rbDir == null) {
            throw new IllegalArgumentException("null AB dir");
        }
        this.rbDir = rbDir;
    }

    /**
     * Performs the <code>AssociationBlock</code> visit; writes the
     * <code>AssociationBlock</code> as a reduction block file.
     *
     * @param ab The <code>AssociationBlock</code> object to visit.
     * @throws ABVisitorException if something goes wrong.
     */
    public void visit(AssociationBlock ab) throws ABVisitorException {
        FileWriter writer = null;
        try {
            String abName   = ab.getABName();
            String rbPath   = rbDir + File.separator + abName + ".rb";
            // The content goes to a sibling ".tmp" file and is renamed to the ".rb" name only
            // after the writer is closed, so the final name never holds a half-written block.
            String tmpPath  = rbPath + ".tmp";
            File rbFile     = new File(rbPath);
            File tmpFile    = new File(tmpPath);
            writer = new FileWriter(tmpFile);
            String rbName   = "r." + abName;
            // The current date is the fallback when the exemplar's MJD cannot be converted; the
            // catch takes any Exception, so a missing exemplar or MJD also lands there.
            Date date       = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                date = Conversions.convertMjdObsToJavaDate(ab.getExemplar().getMjdObs().doubleValue());
            }
            catch (Exception e)
            {
                logger.error("Using default date");
            }
            // The date sub-directory of the product path is a four-digit year, month and day
            // joined by hyphens.
            String sdirectory  = sdf.format(date);

            // Product path: product directory, date sub-directory, RB name
            String product  = ab.getProductDir() + File.separator +
                              sdirectory +  File.separator + rbName;
            String instrument = null;
            StringBuffer inputBuffer;
            StringBuffer associatedBuffer;

            // A null or failing instrument is written as UNDEFINED rather than aborting the block.
            try {
                instrument = ab.getInstrument().toLowerCase();
            } catch (Exception e) {
                instrument = UNDEFINED;
            }

            inputBuffer = new StringBuffer();
            OCAFile[] inputs = ab.getInputFiles();
            // One line per input: filename, a space, then the category, each falling back to
            // UNDEFINED on its own.
            for (int i = 0; i < inputs.length; i++) {
                String filename = null;
                String catg     = null;
                try
                {
                    filename = inputs[i].getFilename();
                }
                catch (Exception e) {
                    filename = UNDEFINED;
                }
                try
                {
                    catg = inputs[i].getDoCatg();
                }
                catch (Exception e) {
                    catg = UNDEFINED;
                }

                inputBuffer.append(filename + " " + catg + EOL);
            }

            associatedBuffer = new StringBuffer();
            OCAFile[] associated = ab.getAssociatedFiles();
            for (int i=0; i<associated.length; i++) {
                String filename = null;
                String catg = null;
                try
                {
                    // Associated files are listed by link name, not by filename.
                    filename = associated[i].getLinkname();
                }
                catch (Exception e) {
                    filename = UNDEFINED;
                }
                try
                {
                    catg = associated[i].getDoCatg();
                }
                catch (Exception e) {
                    catg = UNDEFINED;
                }
                associatedBuffer.append(filename + " " + catg + EOL);
            }

            String[] params = ab.getRecipeParams();

            // Now dump the RB format in the RB file
            writer.write("recipe: " + ab.getRecipe() + EOL + EOL);
            writer.write("instrument: " + instrument + EOL + EOL);
            writer.write(product + EOL + EOL);
            writer.write("{" + EOL);
            writer.write(inputBuffer.toString());
            writer.write("}" + EOL + EOL);
            writer.write("{" + EOL);
            writer.write(associatedBuffer.toString());
            writer.write("}" + EOL + EOL);
            for (int i=0; i<params.length; i++) {
                writer.write(params[i] + EOL);
            }
            writer.close();
            
            // Move the temporary file to the final file with
            // name rbFile, replacing an older one; a failed move ends the visit.
            Files.move(tmpFile.toPath(), rbFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            logger.debug("RBFileWriter::visit() - moved [" + tmpFile.getAbsolutePath() + 
                         "] to [" + rbFile.getAbsolutePath() + "].");
                
            // End informative message
            logger.info("RBFileWriter::visit() - wrote RB [" + rbPath + "].");
        } catch (IOException e) {
            // Only I/O failures are wrapped; runtime exceptions from the block's getters propagate
            // unchanged.
            throw new ABVisitorException(e);
        } finally {
            // A block that fails half-written still has its writer closed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
