/*
 * Checked exception that only forwards to Exception; the no-argument constructor leaves both the
 * message and the cause null.
 */
package org.renvivel.oca.fits;

public class TypeDeterminationException extends Exception
{
    public TypeDeterminationException()
    {
    }

    public TypeDeterminationException(String message)
    {
	super(message);
    }

    public TypeDeterminationException(String message, Throwable cause)
    {
	super(message, cause);
    }

    public TypeDeterminationException(Throwable cause)
    {
	super(cause);
    }
}
