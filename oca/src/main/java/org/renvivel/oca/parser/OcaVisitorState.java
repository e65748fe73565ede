package org.renvivel.oca.parser;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.dal.DBMetaData;
import org.renvivel.oca.dal.TableMetaData;
import org.renvivel.oca.fits.OCAFile;

/**
 * This class is used to store some useful parameters used by the visitor
 * to process a node.
 * Fields can be set with their SET methods to tell the visitor the metadata
 * of the tables, the exemplar, the name of the instrument and of the
 * recipe corresponding to the exemplar.
**/
public class OcaVisitorState {

	static Logger logger = Logger.getLogger(OcaVisitorState.class);

	/**
	 * Name of the instrument contained in the keyword INSTRUME.
 	 */
	String instrument;

	/**
	 * The OCAFile of the exemplar.
	 */
	OCAFile exemplar;

	/**
	 * Metadata of the raw files table
	 */
	TableMetaData rawFilesMetaData;

	/**
	 * Metadata of the calibration files table
	 */
	TableMetaData calibFilesMetaData;

	/**
	 * Name of the recipe associated to the current (exemplar) file.
	 */
	String recipe;

	/**
	 * Action defined in the configurating file
	 */
	String action;

	/**
	 * The SelectAssociateState objects collected so far
	 */
	Vector<SelectAssociateState> selects = new Vector<SelectAssociateState>();

	/**
	 * Minimum number of returned frames.
	 */
	Integer
		minRet = new Integer("1")
	;

	/**
	 * Maximum number of returned frames.
	 */
	Integer
		maxRet = new Integer("1")
	;

	/**
	 * Keyword name.
	 */
	String
		kwName = null
	;

	/**
	 * Keyword value.
	 */
	String
		kwValue = null
	;

	/**
	 * Get the null value of a column of the calibFiles or rawFiles table;
	 * "null" for any other qualifier.
	 */
	public String getNullValueForColumn(String colname, String qualifier)
	{
		// Only the exact qualifiers calibFiles and rawFiles consult table metadata; any other
		// qualifier yields the literal text null. A null qualifier throws NullPointerException.
		// Metadata that was never set is passed on as null.
		logger.trace(
			"getNullValueForColumn("
				+ colname
				+ ","
				+ qualifier
				+ ")"
		);

		String value = null;

		if (qualifier.equals("calibFiles"))
			value =
				DBMetaData.getNullValueForColumn(calibFilesMetaData, colname);
		else
		if (qualifier.equals("rawFiles"))
			value =
				DBMetaData.getNullValueForColumn(rawFilesMetaData, colname);
		else
			value = "null";


		return value;
	}

	@Override
	public String toString()
	{
		// Selects are appended back to back, and SelectAssociateState.toString ends without a
		// newline.
		StringBuffer theString = new StringBuffer();

		theString.append("action " + action + "\n");
		theString.append("instrument " + instrument + "\n");

		for (int i = 0; i < selects.size(); i++)
		{
			SelectAssociateState	select	= selects.elementAt(i);

			theString.append(select.toString());
		}

		return theString.toString();
	}



	/**
	 * Get the action
	 */
	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * Get the metaData
	 */
	public TableMetaData  getCalibFilesMetaData()
	{
		return calibFilesMetaData;
	}

	public void setCalibFilesMetaData(TableMetaData calibFilesMetaData)
	{
		this.calibFilesMetaData = calibFilesMetaData;
	}

	/**
	 * Get the exemplar
	 */
	public OCAFile getExemplar()
	{
		return exemplar;
	}

	public void setExemplar(OCAFile exemplar)
	{
		this.exemplar = exemplar;
	}

	/**
	 * Get the instrument
	 */
	public String getInstrument()
	{
		return instrument;
	}

	public void setInstrument(String instrument)
	{
		this.instrument = instrument;
	}

	/**
	 * Get the metaData
	 */
	public TableMetaData  getRawFilesMetaData()
	{
		return rawFilesMetaData;
	}

	public void setRawFilesMetaData(TableMetaData rawFilesMetaData)
	{
		this.rawFilesMetaData = rawFilesMetaData;
	}

	/**
	 * Get the recipe
	 */
	public String getRecipe()
	{
		return recipe;
	}

	public void setRecipe(String recipe)
	{
		this.recipe = recipe;
	}

	public SelectAssociateState[] getSelects()
	{
		// Returns a new array each call, but the SelectAssociateState objects in it are shared.
		return selects.toArray(new SelectAssociateState[selects.size()]);
	}

	public void setSelects(Vector<SelectAssociateState>selects)
	{
		// Stores the given Vector itself, so later changes by the caller show up here.
		this.selects = selects;
	}
}
