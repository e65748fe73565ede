package org.renvivel.oca.parser;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.TypedHeaderCardException;

/**
 * This class is used to communicate with the OCA Parser.<br>
 * It holds the state of the interpretation: the symbol table of
 * FITS keywords, the expression stack and the results of the
 * parsed statements.
 *
 */
public class OCAState {

	static Logger logger = Logger.getLogger(OCAState.class);

	/**
	 * Hashtable associating FITS Keywords values with their names.
	 */
	Hashtable symtab = new Hashtable();

	/**
	 * Hashtable associating input files defined by the select/associate in the
	 * configuration file with the calibration files.
	 */
	Hashtable inputFileSymtab = new Hashtable();

	/**
	 * This attribute keeps the global calibration files.
	 */
	Vector
		globCalibFiles = new Vector()
	;

	/**
	 * This attribute keeps the global input files.
	 */
	Vector
		globInputFiles = new Vector()
	;

	/**
	 * This attribute keeps the true if a select statement is selected so that
	 * under it's scope a select/aplly/associate block can be executed.
	 */
	boolean
		isSelected = false
	;

	/**
	 * This attribute keeps true if the number of frames in an Association
	 * Block produces a valid result.
	 */
	boolean
		isABValid = true
	;

	/**
	 * Every time a select is executed, the number of returned frames must
	 * belong to an interval defined by the user. Those intervals are
	 * recorded by the minRet and the maxRet.
	 */
	Integer
		minRet = new Integer(1)
	;
	/**
	 * Both bounds default to 1, so a select accepts exactly one frame unless the interval is
	 * changed.
	 */
	Integer
		maxRet = new Integer(1)
	;

	/**
	 * Stores the name of the recipe assigned to the exemplar by the parse.
	 */
	String globRecipe = "";

	/**
	 * This Vector keeps the actual parameters to be passed as input to the recipe.
	 */
	Vector
		globRecipeParams = new Vector()
	;

	/**
	 * This Vector contains a mapping between groups and associated frames.
	 */
	Vector
		associatedFiles = new Vector()
	;

	/**
	 * This attribute keeps the values of the virtual products defined in
	 * the configuration file.
	 */
	Vector
		globVirtualProducts = new Vector()
	;

    /**
     * The expression stack (an array of Objects).
     */
    Object[] stack = new Object[1024];

    /**
     * The stack pointer for the expression stack.
     * It is initially equal to <tt>-1</tt>.
     */
    int top = -1;

    /**
     * The operators counter.
     */
    long opCounter = 0L;

   /**
     * Simple printout of the keyWords map.
     */
    public void dumpSymtab()
	{
		// Order follows the Hashtable enumeration, which is unspecified. Output goes to standard
		// output, not to the logger.
		Enumeration
			en = symtab.keys()
		;

		String
			currKey;

		while (en.hasMoreElements()) {
			currKey = (String)en.nextElement();

			System.out.println(currKey + " = " + symtab.get(currKey));
		}
	}

    /**
     * Replaces the symbol table with the given cards.
     */
    public void updateSymtab(TypedHeaderCard[] cards)
		throws TypedHeaderCardException
	{
		// Replaces the table reference instead of merging, so keywords from an earlier header are
		// dropped.
		symtab =
			OCAFileFactory.convertArrayOfCardsToHashtable(cards)
		;
	}

    /**
     * Builds a card for each metakeyword of the node, taking its value from the symbol table.
     */
    public TypedHeaderCard[] getMetaKeywords(SimpleNode node)
		throws TypedHeaderCardException
	{
		// The array is sized from the corpus and filled in its iteration order. A sorted corpus
		// gives cards in key order.
		Collection
			candidateMetaKeys = node.getRoot().getMetaKeywordCorpus();

		TypedHeaderCard[]
			result = new TypedHeaderCard[candidateMetaKeys.size()]
		;

		int
			i = 0;

		Object
			tempVal;

		String
			tmpStr;

		for (
			Iterator it = candidateMetaKeys.iterator();
			it.hasNext();
		) {
			// A missing keyword becomes the quoted empty string '' instead of being skipped, so
			// every metakeyword yields a card. Values are wrapped in single quotes.
			String currMetaKey = (String)it.next();

			// gets the value associated to this keyword.
			tempVal = symtab.get(currMetaKey);

			// if a value does not exist, simply associates a null string
			if (tempVal == null)
				tmpStr = "''";
			else
				tmpStr = "'" + tempVal.toString() + "'";

			// formats the keyword key according to the fits standard
			currMetaKey =
				TypedHeaderCard.formatKey(
					currMetaKey,
					TypedHeaderCard.LONG_DOTTED
				)
			;

			// Any construction failure is wrapped, with its cause, in a TypedHeaderCardException,
			// so one bad value aborts the whole array.
			try {
				result[i++] =
					new TypedHeaderCard(currMetaKey, tmpStr, null)
				;
			} catch (Exception e) {
				String errMsg =
					"Could not use metakeyword '" + currMetaKey + " = " + tmpStr + "' to construct a TypedHeaderCard object.";

				logger.error(errMsg);

				throw new TypedHeaderCardException(errMsg, e);
			}
		}

		return result;
	}
}
