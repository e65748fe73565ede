/*
 * Defines an unchecked exception: because it extends RuntimeException, methods need no throws
 * clause for it, and each constructor hands its message and cause unchanged to the superclass.
 */
package org.renvivel.oca.parser;

public class DispatchNoSuchMethodException extends RuntimeException
{
    public DispatchNoSuchMethodException ()
    {
        super ();
    }

    public DispatchNoSuchMethodException (String s)
    {
        super (s);
    }

    public DispatchNoSuchMethodException (String s, Throwable t)
    {
        super (s, t);
    }

    public DispatchNoSuchMethodException (Throwable t)
    {
        super (t);
    }
}
