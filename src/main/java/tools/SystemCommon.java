/*
 * Keeps the last Context passed to getInstance and uses it for resource lookups and toasts. Until
 * getInstance has run, resource lookups give 0 or "" and toasts are dropped. Toasts are posted to
 * the main looper, so any thread may request one. exit kills the current process.
 */
package tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 系统公共工具类，保存最近的Context(先是Application，之后是每个Activity)
 */
public class SystemCommon {
    private static final String TAG = "Legend";
    private static SystemCommon ourInstance = null;
    private static Context s_AppContext = null;

    public static SystemCommon getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new SystemCommon();
        }
        s_AppContext = context;
        return ourInstance;
    }

    private SystemCommon() {
    }

    /**
     * 资源ID，没有时为0
     */
    public static int getResId(String name, String type) {
        if (s_AppContext == null) {
            return 0;
        }
        // getIdentifier returns 0 when no resource matches, so getString("missing") looks up id 0,
        // which getString(int) logs and turns into "".
        return s_AppContext.getResources().getIdentifier(name, type, s_AppContext.getPackageName());
    }

    public static String getString(String name) {
        return getString(getResId(name, "string"));
    }

    /**
     * 字符串资源，没有时为空串
     */
    public static String getString(int resId) {
        if (s_AppContext == null || resId <= 0) {
            DLog.e(TAG, "string resource not found:%d", resId);
            return "";
        }
        return s_AppContext.getString(resId);
    }

    public static void showTips(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showErrorTips(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private static void showToast(final String text, final int duration) {
        // Captured now, so the posted toast uses the Context that was current when it was
        // requested, even if a later getInstance replaces it.
        final Context context = s_AppContext;
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * 结束应用进程
     */
    public static void exit() {
        DLog.i(TAG, "exit process");
        // Killing our own pid ends the process at once; no further code in this process runs after
        // this call.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
