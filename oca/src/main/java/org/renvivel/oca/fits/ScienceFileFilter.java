package org.renvivel.oca.fits;

/**
 * FITS files filter for the SCIENCE DPR category.
 * 
 */
public class ScienceFileFilter
implements OCAFileFilter
{
	/**
	 * Filtering mechanism.
	 * 
	 * @param ofile  OCAFile to test.
	 * 
	 * @return  <code>true</code> only if the OCAFile is a SCIENCE one.
	 */
	public boolean filter(OCAFile ofile)
	{
		try
		{
			// A null value or any exception from the lookup rejects the file.
			if (! ofile.getKeywordValue("DPR.CATG").equals("SCIENCE"))
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}
}
