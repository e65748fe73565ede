package org.renvivel.oca.fits;

import java.math.BigDecimal;
import java.math.BigInteger;

import nom.tam.fits.HeaderCard;
import nom.tam.fits.HeaderCardException;

import org.apache.log4j.Logger;

/**
 * A class derived from the FITS HeaderCard which provides type detection
 * for the value. Unlike its base class, upon construction an exception of
 * type TypeDeterminationException is thrown if no valid type can be detected
 * for the value.
 */

public class TypedHeaderCard
extends HeaderCard
{
	/**
	 * Log4j logger.
	 */
	static Logger logger = Logger.getLogger(TypedHeaderCard.class);

	/** Integer code used by the type determination mechanism. */
	public static final int UNKNOWN    = 0;
	/**
	 * UNKNOWN is the field's default. Every constructor either assigns another code or throws, so
	 * getType() never returns it.
	 */
	public static final int UNDEFINED  = 1;
	public static final int UNTYPED    = 2;
	public static final int STRING     = 3;
	public static final int BOOLEAN    = 4;
	public static final int INTEGER    = 5;
	public static final int FLOAT      = 6;

	/** The prefix for ESO HIERARCH keys in dotted format. */
	public static final
	String KEY_PREFIX_DOTTED = new String("HIERARCH.ESO.");

	/** The prefix for ESO HIERARCH keys in spaced format. */
	public static final
	String KEY_PREFIX_SPACED = new String("HIERARCH ESO ");

	/** Integer code used to identify HIERARCH keyword type. */
	public static final int SHORT_DOTTED = 0; // "DPR.CATG"
	public static final int SHORT_SPACED = 1; // "DPR CATG"
	public static final int LONG_DOTTED  = 2; // "HIERARCH.ESO.DPR.CATG"
	public static final int LONG_SPACED  = 3; // "HIERARCH ESO DPR CATG"

	/** Integer code identifying the parsed value type. */
	private int valueType;

	/** The parsed value. */
	private Object valueObject;

	/**
	 * Constructor from a HeaderCard.
	 * 
	 * @param card  The source non-typed HeaderCard.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(HeaderCard card)
	throws HeaderCardException, TypeDeterminationException
	{
		// The card is rebuilt from its string form so the base class parses it afresh before the
		// value type is derived.
		super(card.toString());
		establishType();
	}

	/**
	 * Constructor from a single string primitive type argument.
	 * 
	 * @param headerString The 80-character string that defines a header
	 *        card. All arguments must be in specified positions of this
	 *        string, and the optional comment is separated from the value
	 *        by the standard '/' character.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String headerString)
	throws HeaderCardException, TypeDeterminationException
	{
		super(headerString);
		establishType();
	}

	/**
	 * Constructor from key string only. Value and comment are undefined.
	 *                                                                     
	 * @param key The keyword for this header card.
	 * @param untyped If true, the value is untyped.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, boolean untyped)
	throws HeaderCardException, TypeDeterminationException
	{
		// With a null value, establishType() would always give UNTYPED, so the type is set
		// explicitly from the flag instead.
		super(key, (String)null, (String)null);
		if (untyped)
		{
			valueType = UNTYPED;
			valueObject = new UntypedFITSValue();
		}
		else
		{
			valueType = UNDEFINED;
			valueObject = new UndefinedFITSValue();
		}
	}

	/**
	 * Constructor from boolean primitive arguments.
	 * 
	 * @param key The keyword for this header card.
	 * @param value The value for this header card.
	 * @param comment An optional comment for this header card, or null.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, boolean value, String comment)
	throws HeaderCardException, TypeDeterminationException
	{
		super(key, value, comment);
		establishType();
	}

	/**
	 * Constructor from double primitive arguments.
	 * 
	 * @param key The keyword for this header card.
	 * @param value The value for this header card.
	 * @param comment An optional comment for this header card, or null.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, double value, String comment)
	throws HeaderCardException, TypeDeterminationException
	{
		super(key, value, comment);
		establishType();
	}

	/**
	 * Constructor from int primitive arguments.
	 * 
	 * @param key The keyword for this header card.
	 * @param value The value for this header card.
	 * @param comment An optional comment for this header card, or null.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, int value, String comment)
	throws HeaderCardException, TypeDeterminationException
	{
		super(key, value, comment);
		establishType();
	}

	/**
	 * Constructor from long primitive arguments.
	 * 
	 * @param key The keyword for this header card.
	 * @param value The value for this header card.
	 * @param comment An optional comment for this header card, or null.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, long value, String comment)
	throws HeaderCardException, TypeDeterminationException
	{
		super(key, value, comment);
		establishType();
	}

	/**
	 * Constructor from String arguments.
	 * 
	 * @param key The keyword for this header card.
	 * @param value The value for this header card.
	 * @param comment An optional comment for this header card, or null.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, String value, String comment)
	throws HeaderCardException, TypeDeterminationException
	{
		super(key, value, comment);
		establishType();
	}

	/**
	 * Constructor from String arguments and a quoting flag.
	 * 
	 * @param key The keyword for this header card.
	 * @param value The value for this header card.
	 * @param comment An optional comment for this header card, or null.
	 * @param quoted Passed on to the HeaderCard base class.
	 * 
	 * @throws HeaderCardException thrown by HeaderCard base class.
	 * @throws TypeDeterminationException thrown by this class only.
	 */
	public TypedHeaderCard(String key, String value, String comment, boolean quoted)
	throws HeaderCardException, TypeDeterminationException
	{
		super(key, value, comment, quoted);
		establishType();
	}

	/**
	 * Transform a HIERARCH keyword into the desired display format.
	 * <code>keyFormat</code> specifies the following styles:
	 * 0: short key in "SSSS.XXX...XXX.FFF"
	 * 1: short key in "SSSS XXX...XXX FFF"
	 * 2: long key in "HIERARCH.ESO.SSSS.XXX...XXX.FFF"
	 * 3: long key in "HIERARCH ESO SSSS XXX...XXX FFF"
	 * 
	 * @param key  The key to be formatted in dotted form.
	 * @param keyFormat  The desired formatting display.
	 * 
	 * @return  Formatted string.
	 */
	public static String formatKey(String key, int keyFormat)
	{
		// Two passes are made: first the separators are converted, then the prefix is stripped or
		// added. "HIERARCH ESO DPR CATG" with SHORT_DOTTED becomes "HIERARCH.ESO.DPR.CATG" and
		// then "DPR.CATG". An unrecognised keyFormat returns the key unchanged.
		String keyPrefix = KEY_PREFIX_DOTTED;
		String formatted = key;

		switch (keyFormat)
		{
		case SHORT_DOTTED:
		case LONG_DOTTED:
			formatted = key.replace(' ', '.');
			break;
		case SHORT_SPACED:
		case LONG_SPACED:
			formatted = key.replace('.', ' ');
			keyPrefix = KEY_PREFIX_SPACED;
			break;
		default:
			break;
		}

		switch (keyFormat)
		{
		case SHORT_DOTTED:
		case SHORT_SPACED:
			// The prefix is stripped only when the key starts with it.
			if (formatted.indexOf(keyPrefix) == 0)
			{
				formatted = formatted.substring(keyPrefix.length());
			}
			break;
		case LONG_DOTTED:
			// A key without any separator, such as "EXPTIME", never gets the prefix. A key already
			// containing the prefix anywhere is left alone, so "DPR.CATG" becomes
			// "HIERARCH.ESO.DPR.CATG" exactly once.
			if (formatted.indexOf('.') > 0 && formatted.indexOf(keyPrefix) < 0)
			{
				formatted = keyPrefix + formatted;
			}
			break;
		case LONG_SPACED:
			if (formatted.indexOf(' ') > 0 && formatted.indexOf(keyPrefix) < 0)
			{
				formatted = keyPrefix + formatted;
			}
			break;
		default:
			break;
		}

		return formatted;
	}

	/**
	 * Return the formatted version of the keyword such that it is:
	 * <code>SHORT_DOTTED</code> --> short name dotted form
	 *                               SSSS.XXX...XXX.FFF
	 * <code>SHORT_SPACED</code> --> short name spaced form
	 *                               SSSS XXX...XXX FFF
	 * <code>LONG_DOTTED</code>  --> long name dotted form
	 *                               HIERARCH.ESO.SSSS.XXX...XXX.FFF
	 * <code>LONG_SPACED</code>  --> long name spaced form
	 *                               HIERARCH ESO SSSS XXX...XXX FFF
	 * 
	 * @param keyFormat  Formatting style.
	 * 
	 * @return  The keyword in formatted form.
	 */
	public String getKey(int keyFormat)
	{
		// super.getKey() is the key as held by the base card, before any reformatting.
		return formatKey(super.getKey(), keyFormat);
	}

	/**
	 * Try to parse the card as an integer value type.
	 * 
	 * @return <code>true</code> only if parsing succeeded.
	 */
	private boolean tryAsFITSInteger()
	{
		// NB: Preceeding '-' sign is handled automatically in the BigInteger constructor.
		//

		try
		{
			// establishType() has already ruled out a null value, so value is non-null here. The
			// fields change only after the BigInteger parses, so a failure leaves them untouched.
			String value = getValue();

			// Also handle the possible preceeding '+' sign.
			//
			if (value.length() > 0 && value.charAt(0) == '+')
			{
				// "+12" is parsed as 12.
				value = value.substring(1);
			}

			// Integer numbers are defined via the BigInteger class.
			//
			valueObject = new BigInteger(value);
			valueType = INTEGER;
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Try to parse the card as a floating point value type.
	 * 
	 * @return <code>true</code> only if parsing succeeded.
	 */
	private boolean tryAsFITSFloat()
	{
		// NB: Preceeding '-' sign is handled automatically in the BigDecimal constructor.
		//
		try
		{
			String value = getValue();

			// matches() must cover the whole value, so this rejects only a one-character value
			// that is neither a digit nor a dot.
			if (value.matches("[^\\d\\.]\\z"))
			{
				throw new NumberFormatException();
			}

			// Floating point numbers are instantiated via the BigDecimal
			// class. FITS allows the 'D' exponent character instead of
			// the 'E' Java expects.
			//
			valueObject = new BigDecimal(value.replace('D', 'E'));
			valueType = FLOAT;
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Parse the card value and determine an appropriate type for it.
	 * Valid types are:
	 *    - STRING,
	 *    - Boolean,
	 *    - INTEGER,
	 *    - FLOAT.
	 * 
	 * @throws TypeDeterminationException thrown if if the card's value
	 *         could not be assigned any of the known/supported types.
	 */
	private void establishType()
	throws TypeDeterminationException
	{
		// The order of checks decides the type. Null is UNTYPED; a quoted string stays STRING even
		// if it reads 'T' or '42'; exactly "T" or "F" is BOOLEAN; integers are tried before
		// floats, so "42" is INTEGER and "42.0" is FLOAT.
		String value = getValue();
		if (value == null)
		{
			// The card was constructed without and value and comment, e.g.:
			//
			//     AST202                            /
			//
			// Return an UNTYPED value.
			//
			valueType = UNTYPED;
			valueObject = new UntypedFITSValue();
			return;
		}

		int theType;
		Object theValue = null;

		if (isStringValue())
		{
			// This is a string, don't worry about further checking
			// as null values (string with missing cards in double
			// quotes) are quoted and stripped of possible preceeding/
			// succeeding spaces. Valid comments are also accounted for.
			//
			theType = STRING;
			// The stored string has its surrounding blanks removed.
			theValue = value.trim();

			valueType = theType;
			valueObject = theValue;

			return;
		}

		if (value.equals("T"))
		{
			theType = BOOLEAN;
			theValue = new Boolean(true);

			valueType = theType;
			valueObject = theValue;

			return;
		}
		else if (value.equals("F"))
		{
			theType = BOOLEAN;
			theValue = new Boolean(false);

			valueType = theType;
			valueObject = theValue;

			return;
		}

		if (tryAsFITSInteger())
		{
			return;
		}

		if (tryAsFITSFloat())
		{
			return;
		}

		// Everything failed, no known/supported type.
		//
		String s = "No value type could be deduced for '" +
				getKey() + " = " + getValue() + " / " + getComment() + "'.";
		logger.error(s);

		// Construction fails here, so no card exists whose type could not be determined.
		throw new TypeDeterminationException(s);
	}

	/**
	 * Returns current type code.
	 * 
	 * @return One of the type defining integer codes.
	 */
	public int getType()
	{
		return valueType;
	}

	/**
	 * Returns a string describing the current type code.
	 * 
	 * @return  The type code string description.
	 */
	public String getTypeString()
	{
		String tString;

		switch (valueType)
		{
		case UNDEFINED:
			tString = "UNDEFINED";
			break;
		case UNTYPED:
			tString = "UNTYPED";
			break;
		case STRING:
			tString = "STRING";
			break;
		case BOOLEAN:
			tString = "BOOLEAN";
			break;
		case INTEGER:
			tString = "INTEGER";
			break;
		case FLOAT:
			tString = "FLOAT";
			break;
		case UNKNOWN:
		default:
			// The raw code is kept in the text, e.g. "UNKNOWN(0)".
			tString = "UNKNOWN(" + valueType + ")";
			break;
		}

		return tString;
	}

	/**
	 * Get a type identification code from a value.
	 * 
	 * @param value  The value to investigate.
	 * 
	 * @return  The integer type code.
	 */
	public static int findFITSType(Object value)
	{
		int tType;
		// Classes are compared exactly, so Integer, Long, Double and any subclass map to UNKNOWN.
		// A null value throws NullPointerException.
		Class<? extends Object> tClass = value.getClass();

		if (tClass.equals(UndefinedFITSValue.class))
		{
			tType = UNDEFINED;
		}
		else if (tClass.equals(UntypedFITSValue.class))
		{
			tType = UNTYPED;
		}
		else if (tClass.equals(String.class))
		{
			tType = STRING;
		}
		else if (tClass.equals(Boolean.class))
		{
			tType = BOOLEAN;
		}
		else if (tClass.equals(BigInteger.class))
		{
			tType = INTEGER;
		}
		else if (tClass.equals(BigDecimal.class))
		{
			tType = FLOAT;
		}
		else
		{
			tType = UNKNOWN;
		}

		return tType;
	}

	/**
	 * Get a type description string from a value.
	 * 
	 * @param value  The value to investigate.
	 * 
	 * @return  The type description string.
	 */
	public static String findFITSTypeString(Object value)
	{
		String tString;
		Class<? extends Object> tClass = value.getClass();

		if (tClass.equals(UndefinedFITSValue.class))
		{
			tString = "UNDEFINED";
		}
		else if (tClass.equals(UntypedFITSValue.class))
		{
			tString = "UNTYPED";
		}
		else if (tClass.equals(String.class))
		{
			tString = "STRING";
		}
		else if (tClass.equals(Boolean.class))
		{
			tString = "BOOLEAN";
		}
		else if (tClass.equals(BigInteger.class))
		{
			tString = "INTEGER";
		}
		else if (tClass.equals(BigDecimal.class))
		{
			tString = "FLOAT";
		}
		else
		{
			// The class name is reported for unsupported values, e.g.
			// "UNKNOWN(java.lang.Integer)".
			tString = "UNKNOWN(" + tClass.getName() + ")";
		}

		return tString;
	}

	/**
	 * The value of the card is returned as an object. It's task
	 * of the user to check the return value against the expected
	 * type.
	 * 
	 * @returns The determined value in Object format.
	 */
	public Object getValueObject()
	{
		// The object matches the type code: String, Boolean, BigInteger, BigDecimal,
		// UntypedFITSValue or UndefinedFITSValue.
		return valueObject;
	}

	/**
	 * Return true if the card's value type is <code>UNDEFINED</code>.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isUndefined()
	{
		return valueType == UNDEFINED;
	}

	/**
	 * Return true if the card's value type is not <code>UNDEFINED</code>.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isDefined()
	{
		// UNTYPED counts as defined here.
		return valueType != UNDEFINED;
	}

	/**
	 * Return true if the card's value type is <code>UNTYPED</code>.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isUntyped()
	{
		return valueType == UNTYPED;
	}

	/**
	 * Return true if the card represents a string.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isString()
	{
		return valueType == STRING;
	}

	/**
	 * Return true if the card represents a Boolean value.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isBoolean()
	{
		return valueType == BOOLEAN;
	}

	/**
	 * Return true if the card represents integer value.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isInteger()
	{
		return valueType == INTEGER;
	}

	/**
	 * Return true if the card represents floating point value.
	 * 
	 * @returns A boolean to declare the said condition.
	 */
	public boolean isFloat()
	{
		return valueType == FLOAT;
	}
}
