/*
 * Logs an exception at error level with its stack trace; the one-argument form uses the tag
 * Legend.
 */
package tools;

import android.util.Log;

/**
 * 异常处理，记录异常及堆栈
 */
public class ExceptionSystem {
    private static final String TAG = "Legend";

    public static void processException(Exception e) {
        processException(TAG, e);
    }

    public static void processException(String tag, Exception e) {
        Log.e(tag, "exception: " + e, e);
    }
}
