package org.renvivel.oca.backend;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.renvivel.oca.fits.CompareMjdObs;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedValueException;

/**
 * An association block (AB): the input files grouped by an organisation
 * rule, the action to run on them and, once the action has been
 * interpreted, the associated files, the virtual products, the recipe and
 * its parameters.
 */
public class AssociationBlock {
    private OCAFile[] inputFiles = new OCAFile[0];
    private String action;
    private String groupEvent;
    private String groupEventExt;
    private String[] matchKeywords = new String[0];
    private OCAFile[] associatedFiles = new OCAFile[0];
    private OCAFile[] productFiles = new OCAFile[0];
    private String recipe;
    private String[] recipeParams = new String[0];
    private boolean valid = true;
    private String productDir;

    public OCAFile[] getInputFiles() { return inputFiles; }
    public void setInputFiles(OCAFile[] inputFiles) { this.inputFiles = inputFiles; }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }

    public String getGroupEvent() { return groupEvent; }
    public void setGroupEvent(String groupEvent) { this.groupEvent = groupEvent; }

    public String getGroupEventExt() { return groupEventExt; }
    public void setGroupEventExt(String groupEventExt) { this.groupEventExt = groupEventExt; }

    public String[] getMatchKeywords() { return matchKeywords; }
    public void setMatchKeywords(String[] matchKeywords) { this.matchKeywords = matchKeywords; }

    public OCAFile[] getAssociatedFiles() { return associatedFiles; }
    public void setAssociatedFiles(OCAFile[] associatedFiles) { this.associatedFiles = associatedFiles; }

    public OCAFile[] getProductFiles() { return productFiles; }
    public void setProductFiles(OCAFile[] productFiles) { this.productFiles = productFiles; }

    public String getRecipe() { return recipe; }
    public void setRecipe(String recipe) { this.recipe = recipe; }

    public String[] getRecipeParams() { return recipeParams; }
    public void setRecipeParams(String[] recipeParams) { this.recipeParams = recipeParams; }

    public boolean isValid() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }

    public String getProductDir() { return productDir; }
    public void setProductDir(String productDir) { this.productDir = productDir; }

    /**
     * @return the earliest input file by MJD-OBS
     */
    public OCAFile getExemplar() {
        return Collections.min(Arrays.asList(inputFiles), new CompareMjdObs());
    }

    public String getInstrument()
    throws KeywordNotFoundException, UndefinedValueException {
        return getExemplar().getInstrument();
    }

    public double getModifiedMjdObs()
    throws KeywordNotFoundException, UndefinedValueException {
        return Double.parseDouble(getExemplar().getKeywordValue(OCAFile.MJD_OBS_MOD));
    }

    /**
     * @return the AB root name: the exemplar's DP ID, followed by "_" and the
     *         group event extension when there is one
     */
    public String getABName() {
        String dpId;
        try {
            dpId = getExemplar().getDpId();
        } catch (Exception e) {
            dpId = OCAFile.UNDEFINED;
        }
        return (groupEventExt == null) ? dpId : (dpId + "_" + groupEventExt);
    }

    /**
     * @return the AB names of the blocks that must run first: those which
     *         produce the virtual associated files
     */
    public String[] getWaitfor()
    throws KeywordNotFoundException, UndefinedValueException {
        Vector<String> waitfor = new Vector<String>();
        for (int i = 0; i < associatedFiles.length; i++) {
            if (associatedFiles[i].isVirtual())
                waitfor.add(associatedFiles[i].getABName());
        }
        return waitfor.toArray(new String[0]);
    }
}
