package org.renvivel.oca.fits;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Compares two {@link OCAFile} objects based on their
 * MJD-OBS keyword value.
 */
public class CompareMjdObs implements Comparator<OCAFile>
{
  /**
   * Compares its two OCAFiles for order. For example:
   * <pre>
   * compare( OCAFile1, OCAFile2) <0 means that OCAFile1 occours before OCAFile2
   *                             ==0 means that both OCAFile1 and OCAFile2 were produced
   *                                 at the same time (in the same night)
   *                             >0 means that OCAFile1 occours after OCAFile2
   * </pre>
   * @param OCAFile1 the first OCAFile object to be compared.
   * @param OCAFile2 the second OCAFile object to be compared.
   * @return a negative integer, zero, or a positive integer as the
   *         first argument is less than, equal to, or greater than
   *         the second.
   */
  public int compare(OCAFile OCAFile1, OCAFile OCAFile2)
  {
    // getMjdObs throws when MJD-OBS is missing or undefined, and BigDecimal parsing throws
    // NumberFormatException on non-numeric text; both end in the catch below.
    try {
      BigDecimal mjdObs1 = OCAFile1.getMjdObs();
      BigDecimal mjdObs2 = OCAFile2.getMjdObs();

      // BigDecimal.compareTo ignores scale, so "55000.5" and "55000.50" compare as equal.
      return mjdObs1.compareTo( mjdObs2);
    }
    // if any of the keyword values is missing, UNDEFINED or not a number
    // we simply consider these as identical
    catch (Exception e) {
      return 0;
    }
  }
}
