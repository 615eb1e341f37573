/*
 * Lazily creates and returns one shared instance, which holds no state.
 */
package tools;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class ScreenTools {
    private static ScreenTools ourInstance = null;

    public static ScreenTools getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ScreenTools();
        }
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private ScreenTools() {
    }
}
