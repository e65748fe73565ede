/*
 * Checked exception whose constructors pass the message and cause straight to Exception, so
 * getMessage and getCause report what was given.
 */
package org.renvivel.oca.fits;

public class KeywordNotFoundException extends Exception
{
    public KeywordNotFoundException()
    {
    }

    public KeywordNotFoundException(String message)
    {
	super(message);
    }

    public KeywordNotFoundException(String message, Throwable cause)
    {
	super(message, cause);
    }

    public KeywordNotFoundException(Throwable cause)
    {
	super(cause);
    }
}
