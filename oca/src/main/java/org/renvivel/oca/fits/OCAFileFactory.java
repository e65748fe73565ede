package org.renvivel.oca.fits;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.DirectoryFileSelectionModel;
import org.renvivel.util.filesystem.FileSelectionModel;
import org.renvivel.util.filesystem.RecursiveFileSelectionModel;

/**
 * Create from a list of keywords and one directory (or a pre-determined list
 * of files) a list of ingestible OCA Files. Then select the files to be
 * ingested basing on a selection criterium (like the SCIENCE category).
 * 
 */
public class OCAFileFactory
{
	/**
	 * Log4j logger.
	 */
	static Logger logger = Logger.getLogger(OCAFileFactory.class);

	/**
	 * The top directory from which to descend searching for files.
	 */
	private String rootDir = ".";

	/**
	 * The file selection model to be used.
	 */
	private FileSelectionModel fileSelectionModel = null;

	/**
	 * Constructor from a root directory with the directory file
	 * selection model.
	 * 
	 * @param dir  The top directory from which files are searched.
	 */
	public OCAFileFactory(final String dir)
	{
		logger.trace("OCAFileFactory::OCAFileFactory()");
		rootDir = dir;
		fileSelectionModel = new DirectoryFileSelectionModel(rootDir);
	}

	/**
	 * Constructor from a list of files with the directory file selection model.
	 * 
	 * @param files  The list of file names to process.
	 */
	public OCAFileFactory(final String[] files)
	{
		logger.trace("OCAFileFactory::OCAFileFactory(String[])");
		// rootDir stays "." here, so a later setRecursiveFileSelection() replaces this file list
		// with a recursive walk of the current directory.
		fileSelectionModel = new DirectoryFileSelectionModel(files);
	}

	/**
	 * Set the recursive file selection model for this instance.
	 */
	public void setRecursiveFileSelection()
	{
		logger.trace("OCAFileFactory::setRecursiveFileSelection()");
		// This replaces whatever selection model the constructor chose, including an explicit file
		// list.
		fileSelectionModel = new RecursiveFileSelectionModel(rootDir);
	}

	/**
	 * Get the root directory of this instance.
	 * 
	 * @return The top directory from which to descend searching for files.
	 */
	public String getRootDir()
	{
		logger.trace("OCAFileFactory::getRootDir()");
		return rootDir;
	}

	/**
	 * Create a list of FITS files from this directory hierarchy.
	 * 
	 * @param hduIndex  The HDU index from which headers are extracted.
	 * @param keywords  The set of keywords of interest from each file's
	 *                  headers.
	 * @param filter  A FITS files filtering mechanism.
	 * 
	 * @return  A list of files whose headers include the given keywords and
	 *          construct this object.
	 */
	public OCAFile[] createOCAFiles(final int hduIndex,
			final String[] keywords, OCAFileFilter filter)
	{
		logger.trace("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter)");

		// Skipped files are collected and then dropped; callers that need them use the
		// five-argument overload.
		ArrayList<OCAFile> readFiles = new ArrayList<OCAFile>();
		createOCAFiles(hduIndex, keywords, filter, readFiles,
				new ArrayList<File>());
		return readFiles.toArray(new OCAFile[readFiles.size()]);
	}

	/**
	 * Create a list of FITS files from this directory hierarchy.
	 * 
	 * @param hduIndex  The HDU index from which headers are extracted.
	 * @param keywords  The set of keywords of interest from each file's
	 *                  headers.
	 * @param filter  A FITS files filtering mechanism.
	 * @param readFiles  List of valid files will be stored here.
	 * @param skippedFiles  List of invalid files will be stored here.
	 */
	public void createOCAFiles(final int hduIndex, final String[] keywords,
			OCAFileFilter filter, ArrayList<OCAFile> readFiles,
			ArrayList<File> skippedFiles)
	{
		logger.trace("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)");

		// A null filter is allowed and handled below; any other null argument is logged and raised
		// before a file is touched.
		if (keywords == null || readFiles == null || skippedFiles == null)
		{
			String s = "OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
					" - null parameter(s):" + (keywords == null ? " keywords" : "") +
					(readFiles == null ? " readFiles" : "") + (skippedFiles == null ? " skippedFiles" : "") + ".";
			logger.fatal(s);
			throw new NullPointerException(s);
		}

		if (filter == null)
		{
			filter = new DefaultFileFilter();
		}

		// Sort the keywords and remove repeated occurrences.
		//
		TreeSet<String> s = new TreeSet<String>(Arrays.asList(keywords));

		// These keywords are always requested on top of the caller's; the TreeSet absorbs any the
		// caller already listed, and the handler receives them sorted.
		s.add("INSTRUME");
		s.add("MJD-OBS");
		s.add(OCAFile.OBS_PROG_ID);
		s.add(OCAFile.OBS_ID);
		s.add("EXPTIME");
		s.add("TPL.START");
		s.add("TPL.EXPNO");
		s.add("TPL.NEXP");

		String[] requestedKeys = new String[s.size()];
		requestedKeys = s.toArray(requestedKeys);

		// Gather all FITS files in the directory and sub-directories
		// and convert their headers into OCA files.
		//
		for (String fileName : (Vector<String>) fileSelectionModel.getFileList())
		{
			// Every failure below adds the file to skippedFiles and moves on, so one bad file
			// never aborts the loop.
			String fullFilename = OCAFile.getCanonicalPath(fileName);
			if (fullFilename == null)
			{
				logger.warn("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - skipping invalid pathname [" + fileName + "].");
				skippedFiles.add(new File(fileName));
				continue;
			}

			DataTransportFormatHandler fileHandler = null;

			// The last dot is searched in the full path, so for "/data/v1.2/file" the extension is
			// ".2/file" and the file falls into the unsupported branch.
			int dotIndex = fullFilename.lastIndexOf('.');
			if (dotIndex < 0)
			{
				logger.debug("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - skipping unidentifiable file [" + fileName + "].");
				skippedFiles.add(new File(fileName));
				continue;
			}
			// Lower-cased, so ".FITS" and ".Fits" are accepted as well.
			String extension = fullFilename.substring(dotIndex).toLowerCase();
			if (extension.equals(".hdr"))
			{
				logger.debug("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - invoking HDR file handler for file [" + fileName + "].");
				try
				{
					fileHandler = new HDRHandler(fullFilename);
				}
				catch (FileHandlerException e)
				{
					logger.error("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
							" - could not handle file [" + fileName + "] as an HDR file [" + e.getMessage() + "].");
					skippedFiles.add(new File(fileName));
					continue;
				}
			}
			else if (extension.equals(".fits") || extension.equals(".tfits"))
			{
				logger.debug("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - invoking FITS file handler for file [" + fileName + "].");
				try {
					fileHandler = new FITSHandler(fullFilename);
				}
				catch (FileHandlerException e)
				{
					logger.error("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
							" - could not handle file [" + fileName + "] as a FITS file [" + e.getMessage() + "].");
					skippedFiles.add(new File(fileName));
					continue;
				}
			}
			else
			{
				logger.debug("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - skipping file [" + fileName + "] of unsupported type.");
				skippedFiles.add(new File(fileName));
				continue;
			}
			TypedHeaderCard[] cards = null;
			try
			{
				// Any exception, not only FileHandlerException, skips the file.
				cards = fileHandler.getFITSCards(hduIndex, requestedKeys);
			}
			catch (Exception e)
			{
				logger.error("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - unable to retrieve FITS cards for file [" + fileName + "] [" + e.getMessage() + "].");
				skippedFiles.add(new File(fileName));
				continue;
			}

			Hashtable<String, Object> map;
			try
			{
				// One card of unknown type makes the whole file skipped.
				map = convertArrayOfCardsToHashtable(cards);
			}
			catch (TypedHeaderCardException e)
			{
				logger.error("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - unable to convert FITS cards to hashtable for file [" + fileName + "] [" + e.getMessage() + "].");
				skippedFiles.add(new File(fileName));
				continue;
			}

			// These entries overwrite header keywords of the same name. FILENAME is the canonical
			// path and LINKNAME the name as listed, which differ when a link is followed.
			map.put("FILENAME", fullFilename);
			map.put("LINKNAME", fileName);

			String olasID = null;

			int slashIndex = fullFilename.lastIndexOf(File.separatorChar);
			if (slashIndex < 0)
			{
				// There is no separator character in the path, skip it.
				//
				slashIndex = -1;
			}

			// The search starts at the last separator, so only dots in the file name count.
			// OLAS-ID ends at the first dot and DP.ID at the last: "/d/abc.01.fits" gives "ABC"
			// and "abc.01".
			dotIndex = fullFilename.indexOf('.', slashIndex);
			if (dotIndex < 0)
			{
				logger.warn("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - could not determine the OLAS ID for file [" + fileName + "].");
				olasID = "";
			}
			else
			{
				olasID = fullFilename.substring(slashIndex + 1, dotIndex);
			}
			map.put("OLAS-ID", olasID.toUpperCase());
			map.put("DP.ID", makeDpId(fullFilename));

			OCAFile ofile = new OCAFile(map);
			// Rejected files also go to skippedFiles, so that list mixes unreadable and
			// filtered-out files.
			if (filter.filter(ofile))
			{
				logger.debug("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - file filter accepted file [" + fileName + "].");
				readFiles.add(ofile);
			}
			else
			{
				logger.debug("OCAFileFactory::createOCAFiles(int, String[], OCAFileFilter, ArrayList<OCAFile>, ArrayList<File>)" +
						" - file filter rejected file [" + fileName + "].");
				skippedFiles.add(new File(fileName));
			}
		}

		return;
	}

	/**
	 * Convert an array of header cards into a hashtable.
	 * 
	 * @param cards  The array of header cards.
	 * 
	 * @return  The hashtable containing all cards of the input.
	 */
	public static Hashtable convertArrayOfCardsToHashtable(TypedHeaderCard[] cards)
	throws TypedHeaderCardException
	{
		logger.trace("OCAFileFactory::convertArrayOfCardsToHashtable()");

		if (cards == null)
		{
			String s = "OCAFileFactory::convertArrayOfCardsToHashtable() - cards must not be null.";
			logger.fatal(s);
			throw new NullPointerException(s);
		}

		// Keys are stored in SHORT_DOTTED form, so "HIERARCH ESO DPR CATG" becomes "DPR.CATG".
		// When two cards share a key, the later one wins.
		Hashtable<String, Object> hashmap = new Hashtable<String, Object>();

		for (int i = 0; i < cards.length; i++)
		{
			TypedHeaderCard card = cards[i];

			String key = card.getKey(TypedHeaderCard.SHORT_DOTTED);

			switch (card.getType())
			{
			case TypedHeaderCard.UNDEFINED:
			case TypedHeaderCard.UNTYPED:
			case TypedHeaderCard.STRING:
			case TypedHeaderCard.BOOLEAN:
			case TypedHeaderCard.INTEGER:
			case TypedHeaderCard.FLOAT:
				hashmap.put(key, card.getValueObject());
				break;
			// One bad card aborts the whole conversion; no partial table is returned.
			case TypedHeaderCard.UNKNOWN:
			default:
				String s = "OCAFileFactory::convertArrayOfCardsToHashtable() " +
						"- type error for keyword '" + key +
						"' with type '" + card.getTypeString() + "'.";
				logger.error(s);
				throw new TypedHeaderCardException(s);
			}
		}

		return hashmap;
	}

	/**
	 * Construct the unique data product ID string from a file name.
	 * The ID string is the short file name without the trailing extension.
	 * 
	 * @param filename  Name of file for which we want the DP.ID.
	 * 
	 * @return  The DP.ID computed from the filename string.
	 */
	public static String makeDpId(String filename)
	{
		logger.trace("OCAFileFactory::makeDpId()");

		if (filename == null)
		{
			String s = "OCAFileFactory::makeDpId() - filename must not be null.";
			logger.fatal(s);
			throw new NullPointerException(s);
		}

		// Only the last path component is used. "/data/a.b.fits" gives "a.b", and ".hidden" stays
		// ".hidden".
		File f = new File(filename);
		String n = f.getName();

		String id = n;
		int dotIndex = n.lastIndexOf('.');
		if (dotIndex > 0)
		{
			// A leading dot does not start an extension.
			//
			id = n.substring(0, dotIndex);
		}

		return id;
	}
}
