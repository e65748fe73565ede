/*
 * Selects files to associate with the current input file. interpret picks the calibration or input
 * file list, makes each file's keyword table the current state.symtab, and evaluates the condition
 * in child 0. Each match is copied with an ALIAS and its absolute MJD-OBS distance from the input
 * file. The match count is checked against state.minRet and state.maxRet. Surplus matches are
 * dropped nearest first kept, and the rest are appended to state.associatedFiles, after which both
 * limits are reset to 1.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public
class ASTSelectAssociateStatement extends SimpleNode {
    /**
     * CALIB_FILES and INPUT_FILES are string constants
     * that refer to globCalibFiles and globInputFiles.
     */
    final static String CALIB_FILES = "calibFiles";
    final static String INPUT_FILES = "inputFiles";
    final static String RAW_FILES = "rawFiles";
    /**
     * Key under which each matched copy stores its time distance; CalibFileComparator reads the
     * same key by literal.
     */
    final static String TIMEDIFF = "TIMEDIFF";

    /**
     * Compared against CALIB_FILES; any other value, including null, searches the input file list.
     */
    public String dataSource;
    /**
     * Written into every matched copy as ALIAS and used in log messages.
     */
    public String alias;

    public
    ASTSelectAssociateStatement(int id) {
        super(id);
    }

    public
    ASTSelectAssociateStatement(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTSelectAssociateStatement.class);
    /**
     * Orders matched file tables by ascending TIMEDIFF, so the file closest in time sorts first.
     * Each match gets a TIMEDIFF before it is added, so the BigDecimal casts hold for every entry
     * sorted here.
     */
    private class CalibFileComparator implements Comparator {
        public
        int compare(Object o1, Object o2) {
            Hashtable i1 = (Hashtable)o1;
            Hashtable i2 = (Hashtable)o2;

            Object timediff1 = i1.get("TIMEDIFF");
            Object timediff2 = i2.get("TIMEDIFF");
            return ((BigDecimal)timediff1).compareTo((BigDecimal)timediff2);
        }

    }

    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        Vector filesFound = new Vector();
        Vector searchSpace = null;

        searchSpace = (CALIB_FILES.equals(dataSource) ?
                       state.globCalibFiles : state.globInputFiles);

        BigDecimal inputFileMjdObs=null;
        BigDecimal calibFileMjdObs=null;

        // Falls back from MJD-OBS.MOD to MJD-OBS and then to 0. At 0 every distance equals the
        // candidate's own MJD-OBS, so the ordering by closeness no longer follows the input file's
        // time.
        inputFileMjdObs = (BigDecimal)state.inputFileSymtab.get("MJD-OBS.MOD");
        if(inputFileMjdObs == null) {
            logger.warn("Modified MJD-OBS is not available in exemplar file "+
                        state.inputFileSymtab.get("FILENAME"));
            inputFileMjdObs = (BigDecimal)state.inputFileSymtab.get("MJD-OBS");
            if(inputFileMjdObs == null) {
                logger.error("MJD-OBS is not available in exemplar file "+
                            state.inputFileSymtab.get("FILENAME"));
                inputFileMjdObs = new BigDecimal(0.0);
            }
        }
        Iterator i = searchSpace.iterator();
        while(i.hasNext()) {
            // Each candidate's table becomes the current symtab so keyword lookups in the
            // condition read that file's values; after the loop symtab still holds the last
            // candidate's table.
            state.symtab = (Hashtable)i.next();
            jjtGetChild(0).interpret(state);
            // The condition must leave exactly one Boolean on the stack; it is popped here so the
            // stack depth is the same for every candidate.
            if((Boolean)state.stack[state.top--]) {
                // The candidate is copied before ALIAS and TIMEDIFF are added, so the shared list
                // entry itself is never modified.
                Hashtable matchingFile = new Hashtable(state.symtab);
                matchingFile.put("ALIAS", alias);
                BigDecimal timediff = null;
                Object obj = matchingFile.get("MJD-OBS");
                if (obj instanceof BigDecimal) {
                    calibFileMjdObs = (BigDecimal) obj;
                } else {
                    calibFileMjdObs = new BigDecimal(0.0);
                    logger.debug("Null MJD-OBS in calib file " +
                                 matchingFile.get("FILENAME"));
                }
                logger.debug("inputFileMjdObs="+inputFileMjdObs+
                             " calibFileMjdObs="+calibFileMjdObs);
                // The absolute value makes earlier and later files equally near: with the input at
                // 55000.50, files at 55000.25 and 55000.75 both get 0.25.
                timediff = (calibFileMjdObs.subtract(inputFileMjdObs)).abs();
                matchingFile.put(TIMEDIFF, timediff);
                filesFound.add(matchingFile);
            }
        }
        Integer numFound = new Integer(filesFound.size());
        // Too few matches marks the association as invalid but does not return; the matches found
        // are still appended below.
        if( numFound.compareTo(state.minRet) < 0) {
            StringBuffer msg = new StringBuffer();
            msg.append("Could not find enough products of type "+alias);
            msg.append(" for "+state.inputFileSymtab.get("FILENAME")+".");
            msg.append(" Requested "+state.minRet+". Found "+numFound+".");
            logger.warn(msg);
            state.isABValid = false;
        } else if( numFound.compareTo(state.maxRet) > 0) {
            StringBuffer msg = new StringBuffer();
            msg.append(
                "Discarding "+(numFound.intValue()-state.maxRet.intValue())+
                " surplus products of type "+alias+
                " for "+state.inputFileSymtab.get("FILENAME")+"."
            );
            logger.debug(msg);
            /**
             * First sort, then forget elements after MAX_RET.
             * @see Collections.sort and Vector.setSize
             */
            Collections.sort(
                filesFound,
                new CalibFileComparator()
            );
            // Collections.sort is stable, so matches with equal TIMEDIFF keep their list order.
            // For a limit of 2 and 5 matches, the two smallest distances stay and the other three
            // are cut off.
            filesFound.setSize(state.maxRet);
        }
        // Appends, so matches from several select statements build up in the same list.
        state.associatedFiles.addAll(filesFound);
        /**
         * Reset the cardinality (RET_MIN and RET_MAX) constraints to default
         * values 1.
         */
        state.minRet=new Integer(1);
        state.maxRet=new Integer(1);
    }
}
