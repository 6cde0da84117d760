package org.galvalor.stark.game.utils;

public class TimeUtil {
    /**
     * Milliseconds from start to end, both SystemClock.elapsedRealtime readings.
     */
    public static long getTakeTime(long start, long end) {
        return end - start;
    }
}
