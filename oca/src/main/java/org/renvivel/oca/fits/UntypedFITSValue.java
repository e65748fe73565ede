package org.renvivel.oca.fits;

import org.apache.log4j.Logger;

/**
 * An untyped value type for FITS cards.
 */
public class UntypedFITSValue
{
	/**
	 * Log4j logger.
	 */
	final static Logger logger = Logger.getLogger(UntypedFITSValue.class);

	/**
	 * The string constant used to identified the untyped value.
	 */
	final static String UNTYPED = "UNTYPED";

	/**
	 * Default constructor.
	 */
	public UntypedFITSValue()
	{
		logger.trace("UntypedFITSValue::UntypedFITSValue()");
	}

	/**
	 * For an untyped value, an equality test against the input is
	 * always <code>false</code>.
	 * 
	 * @return Always <code>false</code>.
	 */
	@Override
	public boolean equals(Object argument)
	{
		logger.trace("UntypedFITSValue::equals()");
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
		logger.trace("UntypedFITSValue::toString()");
		// When printed, this cannot be told apart from a STRING value that reads "UNTYPED".
		return UNTYPED;
	}
}
