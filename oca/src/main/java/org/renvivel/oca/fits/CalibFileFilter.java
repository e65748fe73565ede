package org.renvivel.oca.fits;

/**
 * This implementation of the {@link OCAFileFilter} interface selects only
 * entries with a DPR.CATG keyword that is defined and has a value of "CALIB".
 */
public class CalibFileFilter implements OCAFileFilter
{
  //--------------------------------------------------------------------------
  // PUBLIC(MEMBER/INSTANCE)
  //--------------------------------------------------------------------------

  /**
   * Tells whether the file has been selected by the filter.
   *
   * @return true if the file has been selected, false otherwise
   */
  public boolean filter( OCAFile oca)
  {
    // A missing or undefined DPR.CATG, or any other failure while reading it, ends in the catch
    // below and rejects the file instead of propagating.
    try {
      String dprCatg = oca.getKeywordValue(OCAFile.DPR_CATG);

      // The match is exact and case-sensitive, so "calib" or "CALIB " is rejected.
      if (!dprCatg.equals("CALIB")) {
        return false;
      }
    }
    catch (Exception e) {
      return false;
    }

    return true;
  }
}
