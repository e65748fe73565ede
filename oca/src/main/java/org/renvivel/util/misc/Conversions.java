package org.renvivel.util.misc;

import java.util.Date;

/**
 * Conversions between time systems.
 */
public class Conversions {
    /** MJD of the Java epoch, 1970-01-01T00:00Z. */
    static final double MJD_OF_EPOCH = 40587.0;

    static final double MILLIS_PER_DAY = 86400000.0;

    /**
     * @param mjdObs a modified Julian date
     * @return the same instant as a Date
     */
    public static Date convertMjdObsToJavaDate(double mjdObs) {
        return new Date(Math.round((mjdObs - MJD_OF_EPOCH) * MILLIS_PER_DAY));
    }
}
