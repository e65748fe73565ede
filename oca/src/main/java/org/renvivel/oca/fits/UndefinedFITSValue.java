package org.renvivel.oca.fits;

import org.apache.log4j.Logger;

/**
 * An undefined value type for FITS cards.
 */
public class UndefinedFITSValue
{
	/**
	 * Log4j logger.
	 */
	final static Logger logger = Logger.getLogger(UndefinedFITSValue.class);
    
	/**
	 * The string constant used to identified a null value.
	 */
	final static String UNDEFINED = "UNDEFINED";

	/**
	 * Default constructor.
	 */
	public UndefinedFITSValue()
	{
		logger.trace("UndefinedFITSValue::UndefinedFITSValue()");
	}

	/**
	 * For a null value, an equality test against the input is
	 * always <code>false</code>.
	 * 
	 * @return Always <code>false</code>.
	 */
	@Override
	public boolean equals(Object argument)
	{
		logger.trace("UndefinedFITSValue::equals()");
		// This is false even against itself, so an instance is never found by equals-based lookups
		// such as List.indexOf or Hashtable.contains.
		return false;
	}
 
	/**
	 * For all types the <code>toString()</code> method returns
	 * a specific string representation.
	 * 
	 * @return The string representation of the object instantiated
	 *         via the class.
	 */
	@Override
	public String toString()
	{
		logger.trace("UndefinedFITSValue::toString()");
		// When printed, this cannot be told apart from a STRING value that reads "UNDEFINED".
		return UNDEFINED;
	}
}
