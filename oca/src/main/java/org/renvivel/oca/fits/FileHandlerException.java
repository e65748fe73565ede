/*
 * Checked exception declared by both getFITSCards methods; its four constructors forward the
 * message and cause unchanged to Exception.
 */
package org.renvivel.oca.fits;

public class FileHandlerException extends Exception
{
    public FileHandlerException()
    {
    }

    public FileHandlerException(String message)
    {
	super(message);
    }

    public FileHandlerException(String message, Throwable cause)
    {
	super(message, cause);
    }

    public FileHandlerException(Throwable cause)
    {
	super(cause);
    }
}
