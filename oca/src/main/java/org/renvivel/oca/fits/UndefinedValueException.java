package org.renvivel.oca.fits;

/**
 * Exception which is thrown when it is discovered that a
 * declared value is undefined.
 */

public class UndefinedValueException
extends Exception
{
	/**
	 * Default constructor for an undefined value exception.
	 */
	public UndefinedValueException()
	{
	}

	/**
	 * Constructor for an undefined value exception with
	 * a message.
	 * 
	 * @param message A string representing a message to be
	 *                displayed or thrown.
	 */
	public UndefinedValueException(String message)
	{
		// This is a checked exception, so every throw site must be caught or declared by its
		// callers.
		super(message);
	}

	/**
	 * Constructor with a message and a cause.
	 */
	public UndefinedValueException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor with a cause.
	 */
	public UndefinedValueException(Throwable cause)
	{
		// Per Throwable(Throwable), the message becomes the cause's toString(), or null when the
		// cause is null.
		super(cause);
	}
}
