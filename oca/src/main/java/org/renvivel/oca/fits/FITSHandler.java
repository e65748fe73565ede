package org.renvivel.oca.fits;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;

import org.apache.log4j.Logger;

/**
 * A handler for FITS files.
 */
public class FITSHandler implements DataTransportFormatHandler
{
  //--------------------------------------------------------------------------
  // DECLARATIONS
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  // STATIC
  //--------------------------------------------------------------------------

  /** Logging facility */
  static Logger logger = Logger.getLogger(FITSHandler.class);

  /** Index of the primary HDU (0)*/
  public static final int PRIMARY_HDU_INDEX = 0;

  //--------------------------------------------------------------------------
  // MEMBERS
  //--------------------------------------------------------------------------

  /** the FITS file */
  private Fits       fitsFile;

  /** the filename */
  private String     fitsFilename;

  //--------------------------------------------------------------------------
  // PUBLIC(MEMBER/INSTANCE)
  //--------------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param fitsFilename the fully qualified FITS file name
   *
   * @throws FileHandlerException in case the specified file could not be read
   *
   * @todo permit more general input as well (e.g. an InputStream from a ZIP file)
   */
  public FITSHandler( String fitsFilename)
  throws FileHandlerException
  {
    // HIERARCH keywords are used by ESO
    FitsFactory.setUseHierarch( true);

    // The HIERARCH switch above is a static FitsFactory flag, so it applies to every Fits object
    // in the JVM and is set before any header is read. Only FitsException is caught here.
    try {
      fitsFile  = new Fits( fitsFilename);
    }
    catch (FitsException e) {
      String msg = "Could not open FITS file '"
                   +fitsFilename
                   +"'.";
      logger.error(msg);
      throw new FileHandlerException( msg, e);
    }

    // The filename is stored only after the file opened, so a constructor that throws leaves no
    // half-built handler.
    this.fitsFilename = fitsFilename;
  }

  //--------------------------------------------------------------------------
  /**
   * Provides access to the whole set of FITS keywords
   * @return all keywords in the given HDU of the FITS file
   *
   * @throws FileHandlerException in case of problems retrieving the records
   * @throws TypedHeaderCardException in case the header card could not
   * be correctly represented
   */
  public TypedHeaderCard[] getFITSCards(int index)
  throws FileHandlerException,
         TypedHeaderCardException
  {
    BasicHDU   hdu;

    try {
      // Any exception while reading up to this HDU is wrapped with its cause; a null result is
      // handled separately below and gets no cause.
      hdu     = fitsFile.getHDU( index);
    }
    catch (Exception e) {
      String msg = "Could not retrieve HDU "
                   +index
                   +" from FITS file '"
                   +this.fitsFilename
                   +"'.";
      logger.error(msg);
      throw new FileHandlerException( msg, e);
    }

    if (hdu == null) {
      String msg = "HDU "
                    +index
                    +" could not be found in FITS file '"
                    +this.fitsFilename
                    +"'.";
      logger.error(msg);
      throw new FileHandlerException(msg);
    }

    Header     header  = hdu.getHeader();
    Cursor     eachCard  = header.iterator();
    HeaderCard fitsCard;


    // One slot per header card, filled in iterator order, so cards[j] keeps the order of the cards
    // in the header.
    TypedHeaderCard[] cards = new TypedHeaderCard[header.getNumberOfCards()];

    for (int j = 0; eachCard.hasNext(); j++) {
      fitsCard = (HeaderCard)eachCard.next();
      // translate the FITS library header card into a
      // more convenient implementation
      // give some details in cases it is not working properly
      try {
        // One card that cannot be converted aborts the whole call; no partial array is returned.
        cards[j] = new TypedHeaderCard( fitsCard);
      }
      catch (Exception e) {
        String msg = "Could not use FITS header card '"
                     +fitsCard
                     +"' to construct a TypedHeaderCard object.";
        logger.error(msg);
        throw new TypedHeaderCardException( msg, e);
      }
    }

    return cards;
  }

  //--------------------------------------------------------------------------
  /**
   * Provides access to the whole set of FITS keywords
   * @return all relevant keywords in the given HDU of the FITS file
   *
   * @throws FileHandlerException in case of problems retrieving the records
   * @throws TypedHeaderCardException in case a header card could not
   * be correctly represented
   *
   * @todo consider and document the handling of keywords having repeated values
   */
  public TypedHeaderCard[] getFITSCards(int index, String[] keywords)
  throws FileHandlerException,
         TypedHeaderCardException
  {
    BasicHDU   hdu;

    try {
      hdu     = fitsFile.getHDU( index);
    }
    catch (Exception e) {
      String msg = "Could not retrieve HDU "
                   +index
                   +" from FITS file '"
                   +this.fitsFilename
                   +"'.";
      logger.error(msg);
      throw new FileHandlerException( msg, e);
    }

    if (hdu == null) {
      String msg = "HDU "
                    +index
                    +" could not be found in FITS file '"
                    +this.fitsFilename
                    +"'.";
      logger.error(msg);
      throw new FileHandlerException(msg);
    }

    Header     header  = hdu.getHeader();

    // The result is parallel to keywords: cards[j] answers keywords[j] and no slot is left null. A
    // null keywords array throws NullPointerException here.
    TypedHeaderCard[] cards = new TypedHeaderCard[keywords.length];

    String            key;
    HeaderCard        fitsCard;

    for (int j = 0; j < keywords.length; j++) {
      // format key
      key     = TypedHeaderCard.formatKey( keywords[j], TypedHeaderCard.LONG_DOTTED);
      // The lookup uses the key as reformatted by formatKey, not keywords[j] as given, and a
      // placeholder card also carries the reformatted key.
      fitsCard = header.findCard(key);
      if (fitsCard == null) {
        try {
          // A keyword absent from the header yields a placeholder card, which the error text below
          // describes as type UNDEFINED, rather than a null slot or an exception.
          cards[j] = new TypedHeaderCard(key, false);
        }
        catch (Exception e) {
          String msg = "Could not use undefined keyword '"
                       +key
                       +"' to construct a TypedHeaderCard object "
                       +"with type set to UNDEFINED.";
          logger.error(msg);
          throw new TypedHeaderCardException( msg, e);
        }
      }
      else {
        // give some details in case it is not working properly
        try {
          // One card that cannot be converted aborts the whole call; no partial array is returned.
          cards[j] = new TypedHeaderCard( fitsCard);
        }
        catch (Exception e) {
          String msg = "Could not use FITS header card '"
                       +fitsCard
                       +"' to construct a TypedHeaderCard object.";
          logger.error(msg);
          throw new TypedHeaderCardException( msg, e);
        }
      }
    }

    return cards;
  }

  //--------------------------------------------------------------------------
  /**
   * Provides access to the FITS file structure
   *
   * @return the number of HDUs in the FITS file
   *
   * @throws FileHandlerException in case of file IO problems
   * @throws TypedHeaderCardException in case the structure could not be
   * decoded
   */
  public int getNumberOfHDUs( )
  throws FileHandlerException,
         TypedHeaderCardException
  {
    return fitsFile.getNumberOfHDUs();
  }
  //--------------------------------------------------------------------------
}
