/*
 * Contract for getting an HDU's typed header cards by index, optionally narrowed by a keywords
 * array.
 */
package org.renvivel.oca.fits;

public interface DataTransportFormatHandler
{
    public TypedHeaderCard [] getFITSCards(int hduIndex)
    throws FileHandlerException,
    TypedHeaderCardException;

    public TypedHeaderCard [] getFITSCards(int hduIndex,
    String [] keywords)
    throws FileHandlerException,
    TypedHeaderCardException;
}
