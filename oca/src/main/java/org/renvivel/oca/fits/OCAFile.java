package org.renvivel.oca.fits;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class defines metadata for a given file in the OCA and provides
 * additional methods to access different pieces of information.
 */
public class OCAFile
{
  //--------------------------------------------------------------------------
  // DECLARATIONS
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  // STATIC
  //--------------------------------------------------------------------------
	
  /** Name of the keyword corresponding to the instrument */
  public static final String INSTRUME = "INSTRUME";
  /** Name of the keyword corresponding to the observation block identifier */
  public static final String OBS_ID = "OBS.ID";
  /** Name of the keyword corresponding to the observing program */
  public static final String OBS_PROG_ID = "OBS.PROG.ID";
  /** Name of the keyword corresponding to the data product category */
  public static final String DPR_CATG = "DPR.CATG";
  /** Name of the keyword corresponding to the product category */
  public static final String PRO_CATG = "PRO.CATG";
  /** Name of the keyword corresponding to the MJD at the start of observation */
  public static final String MJD_OBS = "MJD-OBS";
  /** Name of the keyword corresponding to the start of template instantiation */
  public static final String TPL_START = "TPL.START";
  /** Name of the keyword corresponding to the number of expected data products
   *  in a given iteration (template instantiation) */
  public static final String TPL_NEXP = "TPL.NEXP";
  /** Name of the keyword corresponding to the expostion number of a given
   *  data product */
  public static final String TPL_EXPNO = "TPL.EXPNO";
  /**
   * Name of the keyword corresponding to the exposure time
   */
  public static final String EXPTIME = "EXPTIME";
  /** Name of the keyword corresponding to the pipeline file name */
  public static final String PIPEFILE = "PIPEFILE";
  /** Name of the keyword corresponding to the data organization category */
  public static final String DO_CATG = "DO.CATG";
  /** Name of the keyword corresponding to
      the data organization category of the last frame
      produced */
  public static final String LF_DO_CATG = "LF.DO.CATG";
  /** Name of the keyword corresponding to the list of dependent frames */
  public static final String SIG_FRAME = "SIG.FRAME";
  /** Name of the keyword corresponding to the list of dependent templates */
  public static final String SIG_TEMPLATE = "SIG.TEMPLATE";
  /** Name of the keyword corresponding to the list of time-dependent frames */
  public static final String SIG_DAYTIME = "SIG.DAYTIME";
  /** Name of the keyword corresponding to the OID data class */
  public static final String DO_CLASS = "DO.CLASS";
  /** Name of the keyword corresponding to the raw data type */
  public static final String RAW_TYPE = "RAW.TYPE";
  /** Name of the keyword corresponding to the data category field */
  public static final String CATG = "CATG";
  /** Name of the keyword corresponding to the MJD at the middle of observation. */
  public static final String MJD_OBS_MOD = "MJD-OBS.MOD";
  /** Name of the keyword corresponding to the original file name */
  public static final String FILENAME = "FILENAME";
  /** Name of the keyword corresponding to the link name */
  public static final String LINKNAME = "LINKNAME";
  /** Name of the keyword corresponding to the OLAS ID */
  public static final String OLAS_ID = "OLAS-ID";
  /** Name of the keyword corresponding to the data product ID */
  public static final String DP_ID = "DP.ID";
  /** Name of the keyword corresponding to the data product file extension */
  public static final String PRO_EXT = "PRO.EXT";
  /** Name of the keyword corresponding to the pack directory */
  public static final String PACK_DIR = "PACK.DIR";
  /** Name of the metakeyword corresponding to the ab name */
  public static final String AB_NAME = "AB.NAME";
  /** Name of the metakeyword corresponding to the name by which the product
      will be accessible in the archive */
  public static final String ALIAS = "ALIAS";
  /** Name of the metakeyword corresponding to the virtual file flag */
  public static final String VIRTUAL = "VIRTUAL";
  /**
   * Stored and returned as the data product ID when the filename has no extension to strip (see
   * getDpId).
   */
  public static final String UNDEFINED = "UNDEFINED";
  /** Name of the keyword corresponding to the filename creation date */
  public static final String DATE = "DATE";

  //--------------------------------------------------------------------------
  // MEMBERS
  //--------------------------------------------------------------------------

  /**
   * This Hashtable is keyed off keywords and returns the value
   * of each card.
   */
  private Hashtable cards = new Hashtable();
  
  /**
   * This Hashtable is keyed off keywords and returns the value
   * of each metacard. The metacards are OCA-specific
   */
  private Hashtable metaCards =  new Hashtable();
  
  /**
   * Cached data product ID; null until set or derived by getDpId, after which FILENAME is no
   * longer consulted.
   */
  private String  dpId      = null;
  
  //--------------------------------------------------------------------------
  // PUBLIC(MEMBER/INSTANCE)
  //--------------------------------------------------------------------------
  
  /** Logger instance */
  static Logger logger = Logger.getLogger(OCAFile.class);
  
  //--------------------------------------------------------------------------
  public OCAFile()
  { }

  /**
   * The caller's table is stored directly, not copied, so later changes by either side are shared.
   */
  public OCAFile(Hashtable cards)
  { 
    if (cards == null) {
      throw new IllegalArgumentException("null keywords");
    }
    this.cards = cards;
  }

  /**
   * Both tables are copied shallowly: the entries are new, the values are shared. dpId is not
   * copied, so the copy derives its own from FILENAME.
   */
  public OCAFile(OCAFile other)
  { 
    this.cards = new Hashtable( other.getCards());
    this.metaCards = new Hashtable( other.getMetaCards());
  }

  //--------------------------------------------------------------------------
  public Hashtable getCards()
  { return this.cards; }

  /**
   * Returns the live table, so callers can change the metacards without the type checks in
   * setMetaCard.
   */
  public Hashtable getMetaCards()
  { return this.metaCards; }

  /**
   * Sets the value pointed by metaKey to metaValue; if metaKey already existed,
   * the corresponding value is replaced by metaValue. if metaValue is of an
   * invalid type, a IllegalArgumentException is thrown.
   * @param metaKey the key identifying the metacard (never null)
   * @param metaValue the corresponding value (never null)
   * @throws IllegalArgumentException if metaValue is of an unknown type
   * @throws NullPointerException if either metaKey or metaValue is null
   */
  public void setMetaCard(String metaKey, Object metaValue)
  {
    logger.trace("OCAFile::setMetaCard()");
    // Checked explicitly so that the exception carries a message naming the key.
    if ( (metaKey == null) || (metaValue == null)) {
      String msg = "OCAFile::setMetaCard() - metaKey ["
                   +metaKey
                   +"] and metaVal"
                   +((metaValue == null)?" [null]":"")
                   +" must not be null.";
      logger.fatal(msg);
      throw new NullPointerException(msg);
    }
    
    if (TypedHeaderCard.findFITSType( metaValue) == TypedHeaderCard.UNKNOWN) {
      // The type check runs before the put, so a rejected value leaves any earlier value for
      // metaKey in place.
      String msg = "OCAFile::setMetaCard() - could not set metakeyword ["
                   +metaKey
                   +"] to a value of unknown type ["
                   +TypedHeaderCard.findFITSTypeString( metaValue)
                   +"].";
      logger.fatal(msg);
      throw new IllegalArgumentException(msg);
    }

    logger.debug("OCAFile::setMetaCard() - setting metakeyword ["
                     +metaKey
                     +"] to a value of type ["
                     +TypedHeaderCard.findFITSTypeString( metaValue)
                     +"].");
    // An existing value for metaKey is replaced.
    this.metaCards.put( metaKey, metaValue);
  }

  /**
   * Sets the metakeyword metaKey to the given String value.
   */
  public void addMetaCard(String metaKey, String value)
  {
    logger.trace("OCAFile::addMetaCard(String, String)");
    setMetaCard(metaKey, value);
  }

  /**
   * Sets the metakeyword metaKey to the given BigInteger value.
   */
  public void addMetaCard(String metaKey, BigInteger value)
  {
    logger.trace("OCAFile::addMetaCard(String, BigInteger)");
    setMetaCard(metaKey, value);
  }

  //--------------------------------------------------------------------------
  public String getFilename()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(FILENAME); }

  //--------------------------------------------------------------------------
  public String getLinkname()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(LINKNAME); }

  //--------------------------------------------------------------------------
  public String getAlias()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(ALIAS); }

  //--------------------------------------------------------------------------
  public String getDprCatg()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(DPR_CATG); }

  //--------------------------------------------------------------------------
  public String getProCatg()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(PRO_CATG); }

  //--------------------------------------------------------------------------
  public String getDoClass()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(DO_CLASS); }

  //--------------------------------------------------------------------------
  public String getDoCatg()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(DO_CATG); }
  
  //--------------------------------------------------------------------------
  public String getLastFrameDoCatg()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(LF_DO_CATG); }
  
  //--------------------------------------------------------------------------
  public String getTplNexp()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(TPL_NEXP); }
  
  //--------------------------------------------------------------------------
  public String getTplExpno()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(TPL_EXPNO); }
  
  //--------------------------------------------------------------------------
  public String getRawType()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(RAW_TYPE); }

  //--------------------------------------------------------------------------
  public String getCatg()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(CATG); }

  //--------------------------------------------------------------------------
  public BigDecimal getMjdObs()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return new BigDecimal( getKeywordValue(MJD_OBS)); }
  
  //--------------------------------------------------------------------------
  public String getInstrument()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(INSTRUME); }

  //--------------------------------------------------------------------------
  public String getPipefile()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(PIPEFILE); }

  //--------------------------------------------------------------------------
  public String getProductExtension()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(PRO_EXT); }

  //--------------------------------------------------------------------------
  public String getPackDir()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(PACK_DIR); }

  //--------------------------------------------------------------------------
  public String getDate()
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue(DATE); }

  //--------------------------------------------------------------------------
  public String getABName()
  throws KeywordNotFoundException,
         UndefinedValueException
  {
    String abKeyVal;

    Object abObject;
    String pipeFile = null;
    // the AB name metakeyword takes precedence over the PIPEFILE keyword

    abObject  = metaCards.get( AB_NAME);
    // Only the metacards are searched for AB_NAME. Without it, PIPEFILE is required and
    // getKeywordValue throws if it is missing or undefined.
    if (abObject == null) {
      // the PIPEFILE keyword will be used next
      pipeFile  = getKeywordValue(PIPEFILE);
      abKeyVal  = null;
    }
    else {
      // With the metacard present, pipeFile stays null, so the derivation below is skipped and the
      // metacard value is returned unchanged.
      abKeyVal  = abObject.toString();
    }

    if (pipeFile != null) {
      // derive the AB name from the pipeline file name:
      // strip any leading "r." and replace a "_0..." suffix by ".ab"

      abKeyVal  = pipeFile;

      // remove leading r. if any
      if (abKeyVal.indexOf("r.") == 0) {
        abKeyVal  = abKeyVal.substring( 2);
      }

      // is index different from -1 and greater than 1 that is not 0?
      int index;
      // Only the first "_0" counts, and it needs at least two characters before it: "ab_01.fits"
      // gives "ab.ab", while "a_01.fits" is returned unchanged, without ".ab".
      if ((index = abKeyVal.indexOf( "_0")) > 1) {
        // remove cube-related stuff
        abKeyVal  = abKeyVal.substring( 0, index)
                    +".ab";
      }
    }

    // Null only when the AB_NAME metacard is absent and PIPEFILE yields null.
    return abKeyVal;
  }

  //--------------------------------------------------------------------------
  public boolean isVirtual()
  {
    // Only the presence of VIRTUAL is tested; its value is ignored, so a VIRTUAL entry holding any
    // value counts.
    return cards.containsKey(VIRTUAL)
           || metaCards.containsKey(VIRTUAL);
  }

  //--------------------------------------------------------------------------
  /**
   * Gets the value of the keyword having name = keyword.
   * @param keyword the keyword requested
   * @param quoteStrings if true the single tick character
   *        is added to the value of the keyword if its type is String.
   *        If false, no operation is performed on the keyword value.
   * @return the keyword value
   * @throws KeywordNotFoundException if the keyword does not exist or
   *         its type is UNDEFINED.
   * @throws UndefinedValueException if the value of the keyword is UNDEFINED,
   *         that is the type is UNDEFINED
   */
  private String getKeywordValue( String keyword, boolean quoteStrings)
  throws KeywordNotFoundException,
         UndefinedValueException
  {
    // Cards take precedence: a metacard is consulted only when no card has the same key.
    Object obj = cards.get(keyword);

    if (obj == null) {
      obj = metaCards.get(keyword);
    }

    if (obj == null) {
      String message = "Requested keyword "+keyword+" is not available";
      logger.info( message);
      throw new KeywordNotFoundException( message);
    }

    // An untyped value is reported like a missing keyword, with KeywordNotFoundException; only an
    // undefined value raises UndefinedValueException.
    if (obj instanceof UntypedFITSValue) {
      String message = "Requested keyword "+keyword+" has undefined type";
      logger.error( message);
      throw new KeywordNotFoundException( message);
    }
    else if (obj instanceof UndefinedFITSValue) {
      String message = "Requested keyword "+keyword+" has undefined value";
      logger.info( message);
      throw new UndefinedValueException( message);
    }
    else {
      String value;
      // Only String values are quoted; numbers and other types are returned as plain text.
      // Example: it's becomes 'it''s'.
      if ( (obj instanceof String) && quoteStrings) {
        // embedded single ticks are doubled to keep the SQL literal intact
        value = "'"+obj.toString().replace("'", "''")+"'";
      }
      else {
        value = obj.toString();
      }
      return value;
    }
  }

  /**
   * Gets the value of the keyword having name = keyword.
   * @param keyword the keyword requested
   * @return the keyword value
   * @throws KeywordNotFoundException if the keyword does not exist or
   *         its type is UNDEFINED.
   * @throws UndefinedValueException if the value of the keyword is UNDEFINED,
   *         that is the type is UNDEFINED
   */
  public String getKeywordValue(String keyword)
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue( keyword, false); }

  /**
   * This method decorates getKeywordValue(keyword), returning
   * the equivalent of getKeywordValue( keyword, true)
   */
  public String getKeywordValueForSQL(String keyword)
  throws KeywordNotFoundException,
         UndefinedValueException
  { return getKeywordValue( keyword, true); }

  /**
   * A set value overrides the derivation from FILENAME; setting null makes the next getDpId derive
   * it again.
   */
  public void setDpId( String dpId)
  { this.dpId = dpId; }

  public String getDpId()
  throws KeywordNotFoundException,
         UndefinedValueException
  {
    // Derived once and cached, so a later change to FILENAME is not seen. If getFilename throws,
    // dpId stays null and the exception propagates.
    if (dpId == null) {
      // Directories are dropped and only the last extension is stripped: "/data/abc.v1.fits" gives
      // "abc.v1".
      String filename = new File(getFilename()).getName();
      int pos = filename.lastIndexOf( '.');
      // pos > 0 excludes names with no dot and names whose only dot is the first character
      // (".abc"); "abc." gives "abc".
      if (pos > 0) {
        dpId = filename.substring( 0, pos);
      }
      else {
        // UNDEFINED is cached as well and returned on later calls.
        dpId = UNDEFINED;
      }
    }
    return dpId;
  }

  /**
   * Return the input path as a canonical string
   *
   * @param path - the path to transform
   * @return the transformed path, or null if it could not be resolved
   */
  public static String getCanonicalPath(String path)
  {
    String entryCanonicalPath = null;
    try {
      // A relative path is resolved against the working directory. The file does not have to
      // exist; only an IOException during resolution yields null.
      entryCanonicalPath = new File(path).getCanonicalPath();
    } catch (IOException e1) {
      return null; 
    }
    return entryCanonicalPath;
  }
}
