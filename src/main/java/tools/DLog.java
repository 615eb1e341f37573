/*
 * Thin wrappers over android.util.Log at info, debug and error level; the format overloads build
 * the message with String.format before logging it.
 */
package tools;

import android.util.Log;

/**
 * 日志工具类，format版本用String.format拼接参数
 */
public class DLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        // A format string that does not match its arguments throws from String.format, and nothing
        // is logged.
        Log.i(tag, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    /**
     * 错误日志，同时提示给玩家
     */
    public static void eTips(String tag, String msg) {
        Log.e(tag, msg);
        // The toast appears only when SystemCommon holds a Context; the log line is written either
        // way.
        SystemCommon.showErrorTips(msg);
    }

    public static void eTips(String tag, String format, Object... args) {
        eTips(tag, String.format(format, args));
    }
}
