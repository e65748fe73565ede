package org.renvivel.oca.fits;

/**
 * Selection criterion for the files created by {@link OCAFileFactory}.
 */
public interface OCAFileFilter
{
    /**
     * @return true if the file is selected
     */
    public boolean filter(OCAFile ocaFile);
}
