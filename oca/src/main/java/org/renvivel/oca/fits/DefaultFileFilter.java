/*
 * A filter that accepts every OCAFile, null included, since it never inspects its argument.
 */
package org.renvivel.oca.fits;

public class DefaultFileFilter implements OCAFileFilter
{
    public boolean filter(OCAFile ocaFile)
    {
	return true;

    }
}
