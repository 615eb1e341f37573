/*
 * Returns wall-clock time in milliseconds since the epoch, through System.currentTimeMillis.
 */
package tools;

public class DateTimeUtils {

    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
}
