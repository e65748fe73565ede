package org.renvivel.oca.fits;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nom.tam.fits.FitsFactory;

import org.apache.log4j.Logger;

/**
 * A handler for HDR files.
 */
public class HDRHandler implements DataTransportFormatHandler
{
  //--------------------------------------------------------------------------
  // DECLARATIONS
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  // STATIC
  //--------------------------------------------------------------------------

  /** Logging facility */
  static Logger logger = Logger.getLogger(HDRHandler.class);

  /** Index of the primary HDU (0)*/
  public static final int PRIMARY_HDU_INDEX = 0;

  //--------------------------------------------------------------------------
  // MEMBERS
  //--------------------------------------------------------------------------

  /** the HDR file */
  private BufferedReader     hdrFile;

  /** the basename for the HDR file */
  private String             hdrFilename;

  /**
   * TRUE if the first set of headers have already all be 'encoded' as
   * TypedHeader objects (in getFITSCards)
   */
  private boolean            headersInMemory = false;

  /**
   * The headers, each one as an array of typedheader objects,
   * in the same position as they were in the HDR file; here
   * the headers are considered as cardsets associated
   * with successive HDUs: they include the primary header!
   */
  private TypedHeaderCard[][]      headers;

  /**
   * The hashcards for each of the headers, each one as a map
   * keyed by FITs keyword, in the same position as they were in the HDR.
   */
  private Map[] headerMaps;

  //--------------------------------------------------------------------------
  // PUBLIC(MEMBER/INSTANCE)
  //--------------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param hdrFilename the fully qualified HDR file name
   *
   * @throws FileHandlerException in case the specified file could not be read
   *
   * @todo permit more general input as well (e.g. an InputStream from a ZIP file)
   */
  public HDRHandler( String hdrFilename)
  throws FileHandlerException
  {
    // HIERARCH keywords are used by ESO
    FitsFactory.setUseHierarch(true);

    try {
      // FileReader decodes with the platform default charset. The reader stays open until the
      // first header access reads the file and closes it.
      hdrFile = new BufferedReader( new FileReader( hdrFilename));
    }
    catch (FileNotFoundException e) {
      String msg = "Could not open HDR file '"
                   +hdrFilename
                   +"'.";
      logger.error(msg);
      throw new FileHandlerException( msg, e);
    }

    this.hdrFilename = hdrFilename;
  }

  //--------------------------------------------------------------------------
  /**
   * Reads the HDR file from disk and converts it into a suite of TypedHeaders.
   *
   * @return all typed headers in the HDR file
   *
   * @throws FileHandlerException in case of problems retrieving the records
   * @throws TypedHeaderCardException in case the header card could not
   * be correctly represented
   */
  private TypedHeaderCard[][] getFITSCards( )
  throws FileHandlerException,
         TypedHeaderCardException
  {
    // The file is parsed only on the first call; afterwards the cached arrays are returned and the
    // file is never read again.
    if (!headersInMemory) {

      // list in which each entry corresponds with one HDU
      List headerList = new LinkedList();
      // list in which one entry is one FITS HeaderCard
      List cardList   = new LinkedList();

      String line;
      try {
        // Blank or whitespace-only lines are skipped; every other line must parse as one header
        // card.
        while ((line = hdrFile.readLine()) != null) {
          // skip empty lines
          if (line.trim().equals("")) {
            continue;
          }
          TypedHeaderCard card;
          try {
            // A single unparseable line aborts the whole read with a TypedHeaderCardException.
            card = new TypedHeaderCard( line);
          }
          catch (Exception e) {
            String msg = "Could not use FITS header card '"
                         +line
                         +"' to construct a TypedHeaderCard object.";
            logger.error(msg);
            // the reader is closed before the read is given up
            try {
              hdrFile.close();
            }
            catch (IOException closeException) {
            }
            throw new TypedHeaderCardException( msg, e);
          }
          // The END card itself is kept as the last card of its header.
          cardList.add( card);
          // we rely on the END card marking the end of a given HeaderCardSet
          if (card.getKey().equals( "END")) {
            // add the set of cards to the list
            headerList.add( cardList);
            // and prepare for the next one
            cardList = new LinkedList();
          }
        }
      }
      catch (IOException ioe) {
        String msg = "An IO error occurred whilst reading from HDR file '"
                     +this.hdrFilename
                     +"'.";
        logger.error(msg);
        try {
          hdrFile.close();
        }
        catch (IOException closeException) {
        }
        throw new FileHandlerException( msg, ioe);
      }

      // Only cards followed by an END card are counted: cards after the last END are dropped, and
      // a file with no END card yields zero headers.
      int nHeaders = headerList.size();

      // Now convert the set of FITS header cards into an array of TypedHeaders
      headers    = new TypedHeaderCard[nHeaders][];
      int          i           = 0;
      Iterator     eachList    = headerList.iterator();
      // toArray with a zero-length typed array returns a new TypedHeaderCard[] of the right size,
      // which is what lets the cast below succeed.
      TypedHeaderCard[] emptyCardArray = new TypedHeaderCard[0];

      while (eachList.hasNext()) {
        headers[i++] = (TypedHeaderCard[])((List)eachList.next()).toArray( emptyCardArray);
      }

      // One map slot per header, null until getFITSCardMap builds it on first use.
      headerMaps = new Map[ nHeaders];

      // The flag is set only after headers and headerMaps are both allocated, so the other methods
      // can index both arrays without further checks.
      headersInMemory = true;

      // now free the resources
      try {
        // A failed close is only logged; the headers are already in memory and remain usable.
        hdrFile.close();
      }
      catch (IOException ioe) {
        logger.warn("Could not close HDR file '" + this.hdrFilename + "'.");
      }
      // With the reader dropped, a later call must never reach the reading loop again;
      // headersInMemory guarantees that.
      hdrFile = null;
    }

    return headers;
  }

  //--------------------------------------------------------------------------
  /**
   * Provides access to the whole set of header records.
   *
   * @param hduIndex the index of the HDU for which the headers are requested
   *
   * @return all header records
   *
   * @throws FileHandlerException in case of problems retrieving the records
   * @throws TypedHeaderCardException in case the header card could not
   * be correctly represented
   */
  public TypedHeaderCard[] getFITSCards( int hduIndex)
  throws FileHandlerException,
         TypedHeaderCardException
  {

    // Only the upper bound is checked; a negative index reaches the array access below and raises
    // ArrayIndexOutOfBoundsException.
    if (hduIndex >= this.getFITSCards().length) {
      String msg = "Header "
                    +hduIndex
                    +" could not be found in HDR file '"
                    +this.hdrFilename
                    +"'.";
      logger.error(msg);
      throw new FileHandlerException(msg);
    }

    // The cached array itself is returned, not a copy, so changes by the caller are seen by later
    // calls and by the keyword map.
    return this.getFITSCards()[hduIndex];
  }

  /**
   * Provides access to the whole set of FITS keywords
   * @return a subset of the header records, those indicated by the keywords
   * argument
   *
   * @throws FileHandlerException in case of problems retrieving the records
   * @throws TypedHeaderCardException in case a header card could not
   * be correctly represented
   *
   * @todo consider and document the handling of keywords having repeated values
   */
  public TypedHeaderCard[] getFITSCards(int hduIndex, String[] keywords)
  throws FileHandlerException,
         TypedHeaderCardException
  {
    if (hduIndex >= this.getFITSCards().length) {
      String msg = "Header "
                    +hduIndex
                    +" could not be found in HDR file '"
                    +this.hdrFilename
                    +"'.";
      logger.error(msg);
      throw new FileHandlerException(msg);
    }

    // the map keyed by FITS keyword is built once per header
    // and cached for subsequent lookups
    Map cardMap = this.getFITSCardMap( hduIndex);

    // The result is parallel to keywords: cards[j] answers keywords[j] and no slot is left null.
    TypedHeaderCard[] cards = new TypedHeaderCard[keywords.length];

    String            key;
    TypedHeaderCard   fitsCard;

    for (int j = 0; j < keywords.length; j++) {
      // format key
      key     = TypedHeaderCard.formatKey( keywords[j], TypedHeaderCard.LONG_DOTTED);
      // The map is keyed by the card keys as stored, so the lookup must use the key after
      // formatKey.
      fitsCard = (TypedHeaderCard)cardMap.get( key);
      if (fitsCard == null) {
        try {
          // A keyword absent from the header yields a placeholder card, typed UNDEFINED according
          // to the message below, rather than a null slot.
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
        // The cached card object is shared with the header array and the map, not copied.
        cards[j] = fitsCard;
      }
    }

    return cards;
  }

  /**
   * Provides a hashMap with all keywords in the header identified by
   * hduIndex
   * @return a hashtable with keyword->TypedHeaderCard mappings
   *
   * @param hduIndex the index identifying the desired header
   * @throws FileHandlerException in case of error reading data from
   *         the data source
   * @throws TypedHeaderCardException in case the header was
   *         not correctly read
   */
  private Map getFITSCardMap( int hduIndex)
  throws FileHandlerException,
         TypedHeaderCardException
  {
    if (hduIndex >= this.getFITSCards().length) {
      String msg = "Header "
                    +hduIndex
                    +" could not be found in HDR file '"
                    +this.hdrFilename
                    +"'.";
      logger.error(msg);
      throw new FileHandlerException(msg);
    }

    // Each header's map is built at most once and then reused.
    if (this.headerMaps[hduIndex] == null) {
      // initial capacity derived from the number of headers,
      // divided by the default load factor of 0.75 and increased by 1
      this.headerMaps[hduIndex] = new Hashtable( (int)(this.getFITSCards().length/0.75) + 1);

      TypedHeaderCard[] fitsCards = this.getFITSCards( hduIndex);
      // now create the hashtable
      for (int i = 0; i < fitsCards.length; i++) {
        // For a key repeated within one header the later card replaces the earlier, so lookups
        // return the last occurrence. Hashtable throws NullPointerException for a null key.
        this.headerMaps[hduIndex].put( fitsCards[i].getKey(), fitsCards[i]);
      }
    }

    return this.headerMaps[hduIndex];
  }

  //--------------------------------------------------------------------------
  /**
   * Provides access to the HDR file structure
   *
   * @return the number of headers in the HDR file
   *
   * @throws FileHandlerException in case of file IO problems
   * @throws TypedHeaderCardException in case the structure could not be
   * decoded
   */
  public int getNumberOfHDUs( )
  throws FileHandlerException,
         TypedHeaderCardException
  {
    // The first call reads and parses the whole HDR file.
    return this.getFITSCards().length;
  }

  //--------------------------------------------------------------------------
}
