/*
 * Defines a throwable that subclasses Error, so catch (Exception) blocks do not catch it; every
 * constructor forwards its message and cause to Error.
 */
package org.renvivel.oca.parser;

public class DispatchReflectionError extends Error
{
    public DispatchReflectionError ()
    {
        super ();
    }

    public DispatchReflectionError (String s)
    {
        super (s);
    }

    public DispatchReflectionError (String s, Throwable t)
    {
        super (s, t);
    }

    public DispatchReflectionError (Throwable t)
    {
        super (t);
    }
}
