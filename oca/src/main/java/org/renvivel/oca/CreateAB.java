package org.renvivel.oca;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.ABFileWriter;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.backend.RBFileWriter;
import org.renvivel.oca.fits.FITSHandler;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;

/**
 * The createAB command: reads a rules file and the raw files of a directory,
 * classifies, organises and associates them, and writes an AB and an RB file
 * for each association block.
 * <p>
 * DFO_DATE, CONFIG_VERSION, DRS_TYPE and PACK_ADD are read by the AB writer
 * from the system properties (java -DDFO_DATE=...).
 */
public class CreateAB {
    static Logger logger = Logger.getLogger(CreateAB.class);

    static final String USAGE =
        "usage: createAB <rules file> <raw files dir> <output dir> [<calibration files dir>]";

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * @return the exit status: 0 on success
     */
    static int run(String[] args) {
        if (args.length < 3 || args.length > 4) {
            System.err.println(USAGE);
            return 2;
        }
        try {
            ASTStart rules;
            FileReader reader = new FileReader(args[0]);
            try {
                rules = new OcaParser(reader).Start();
            } finally {
                reader.close();
            }
            String[] keywords = rules.getRequestedData();

            OCAFile[] inputFiles = rules.classify(
                new OCAFileFactory(args[1]).createOCAFiles(FITSHandler.PRIMARY_HDU_INDEX, keywords, null));
            OCAFile[] calibFiles = new OCAFile[0];
            if (args.length == 4)
                calibFiles = rules.classify(
                    new OCAFileFactory(args[3]).createOCAFiles(FITSHandler.PRIMARY_HDU_INDEX, keywords, null));

            AssociationBlock[] blocks = rules.organize(inputFiles);
            rules.associate(blocks, inputFiles, calibFiles);

            // the virtual products of the blocks are candidates too: a block can
            // associate a master calibration that another block will produce
            Vector<OCAFile> candidates = new Vector<OCAFile>(Arrays.asList(calibFiles));
            for (int i = 0; i < blocks.length; i++)
                candidates.addAll(Arrays.asList(blocks[i].getProductFiles()));
            if (candidates.size() > calibFiles.length)
                rules.associate(blocks, inputFiles, candidates.toArray(new OCAFile[0]));

            new File(args[2]).mkdirs();
            ABFileWriter abWriter = new ABFileWriter(args[2]);
            RBFileWriter rbWriter = new RBFileWriter(args[2]);
            for (int i = 0; i < blocks.length; i++) {
                blocks[i].setProductDir(args[2]);
                abWriter.visit(blocks[i]);
                rbWriter.visit(blocks[i]);
            }
            logger.info(blocks.length + " association blocks written to " + args[2]);
            return 0;
        } catch (Exception e) {
            System.err.println("createAB: " + e.getMessage());
            return 1;
        }
    }
}
