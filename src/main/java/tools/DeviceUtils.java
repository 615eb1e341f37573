/*
 * Reports device and package facts from a Context that is held statically. getInstance must run
 * first: it stores the Context and the package name that the other methods read, and every later
 * call replaces both. All the getters are static, so the instance itself holds no state. Before
 * the first getInstance, s_AppContext is null, and every lookup except getIMEI, getOsVersion and
 * getModel dereferences it with no guard.
 */
package tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具类
 */
public class DeviceUtils {
    private static final String TAG = "Legend";
    private static DeviceUtils ourInstance = null;
    private static Context s_AppContext = null;

    public static String packName = "";

    public static DeviceUtils getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DeviceUtils();
        }
        // Replaced on every call, even when the singleton already exists, so the most recent
        // Context wins.
        s_AppContext = context;
        packName = context.getPackageName();
        return ourInstance;
    }

    private DeviceUtils() {
    }

    public static String getPackName() {
        return packName;
    }

    /**
     * Flags 0 requests no extra package details; a missing package is logged and gives null, which
     * getPackVersion maps to "" and getPackVersionCode maps to 0.
     */
    private static PackageInfo getPackInfo() {
        try {
            return s_AppContext.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionSystem.processException(TAG, e);
            return null;
        }
    }

    public static String getPackVersion() {
        PackageInfo info = getPackInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getPackVersionCode() {
        PackageInfo info = getPackInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 网络类型: 1 wifi, 2 移动网络, 0 无网络
     */
    public static int getNetType() {
        ConnectivityManager cm = (ConnectivityManager) s_AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 0;
    }

    public static boolean isOpenNetwork() {
        // Only checks that there is an active network and that it is connected, whatever its type.
        ConnectivityManager cm = (ConnectivityManager) s_AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备号，系统拒绝时为空串
     */
    public static String getIMEI() {
        // getDeviceId can throw SecurityException when the phone-state permission is missing; any
        // exception is logged at info level and gives "".
        try {
            TelephonyManager tm = (TelephonyManager) s_AppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            DLog.i(TAG, "getIMEI refused: " + e);
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 可用内存(字节)
     */
    public static long getMemsFree() {
        // availMem is the memory the system reports as available to apps, not the total RAM.
        ActivityManager am = (ActivityManager) s_AppContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * apk文件的包信息，没有时为null
     */
    public static PackageInfo getOtherApkPackInfo(String path) {
        // Reads the archive at path without installing it; flags 0 asks for no extra details.
        return s_AppContext.getPackageManager().getPackageArchiveInfo(path, 0);
    }
}
