/*
 * Connects the game's native C++ side with Android Java code in both directions. Native code calls
 * callJava, callJavaByParam, callInt or callString with a method name. That name is looked up by
 * reflection on this class and the static method is invoked, and most such methods hand off to
 * SDK, platform-info, recording or device helpers. In the other direction, initEvent registers a
 * listener so that EventCallJniToC events reach the native callJni. Several methods also read
 * /sys, /proc and external storage to build a one-line device summary.
 */
package game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import game.event.EventCallJniToC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Pattern;

import manager.BaseEvent;
import manager.BaseFunction;
import manager.BaseListener;

import sdkinfo.SDKInterfaces;

import tools.DLog;
import tools.DeviceUtils;
import tools.DynamicCast;
import tools.ExceptionSystem;

/**
 * Everything native code reaches through the reflection entry points must be a public method of
 * this class, because getMethod only finds public members.
 */
public class JniUtils extends BaseFunction {
    private static final String TAG = "Legend";

    private static JniUtils ourInstance = null;

    /**
     * The instance is created lazily on first use, and every later call returns that same object.
     */
    public static JniUtils getInstance() {
        if (null == ourInstance) {
            ourInstance = new JniUtils();
        }
        return ourInstance;
    }

    private JniUtils() {

    }

    /**
     * Call this before any EventCallJniToC event is posted, otherwise the event has no listener
     * and never reaches native code.
     */
    public void initEvent() {
        registerEvent(EventCallJniToC.TagID, new CallJniListener());
    }

    /**
     * Resolves a public no-argument method named by param and invokes it; the receiver argument is
     * ignored because the targets are static. An unknown name makes getMethod throw
     * NoSuchMethodException, which is caught, logged and passed to ExceptionSystem, so nothing
     * propagates back into native code.
     */
    public static void callJava(String param) {
        try {
            DLog.i(TAG, "jni call function method:%s", param);
            Method method = JniUtils.class.getMethod(param);
            if (method == null) {
                DLog.eTips(TAG, "JniUtils not have method:%s,请联系GM", param);
            } else {
                method.invoke(JniUtils.class);
            }
        } catch (Exception e) {
            DLog.e(TAG, "C++ Call Java Method fail Method:%s", param);
            ExceptionSystem.processException(TAG, e);
        }
    }

    /**
     * Looks up a method taking exactly one HashMap, so "server" here resolves to server(HashMap)
     * rather than server(). A null receiver is passed because the targets are static.
     */
    public static void callJavaByParam(String param, HashMap<String, String> params) {
        try {
            DLog.i(TAG, "jni call param function method:%s", param);
            Method method = JniUtils.class.getMethod(param, HashMap.class);
            if (method == null) {
                DLog.eTips(TAG, "JniUtils not have method:%s,请联系GM", param);
            } else {

                method.invoke(null, params);
            }
        } catch (Exception e) {
            DLog.e(TAG, "C++ Call Java Method fail Method:%s", param);
            ExceptionSystem.processException(TAG, e);
        }

    }

    /**
     * Returns 0 whenever lookup or invocation fails. The result is unboxed from Integer, so the
     * target must return int or Integer; for example, "phoneNetType" returns
     * DeviceUtils.getNetType().
     */
    public static int callInt(String param) {
        int result = 0;
        try {
            DLog.i(TAG, "jni call int function method:%s", param);
            Method method = JniUtils.class.getMethod(param);
            if (method == null) {
                DLog.eTips(TAG, "JniUtils not have method:%s,请联系GM", param);
            } else {
                result = (Integer) (method.invoke(JniUtils.class));
            }
        } catch (Exception e) {
            DLog.e(TAG, "C++ Call Java Method fail Method:%s", param);
            ExceptionSystem.processException(TAG, e);
        }
        return result;
    }

    /**
     * Returns "" whenever lookup or invocation fails, so native code always receives a
     * non-exception value; for example, "phoneModel" returns the device model string.
     */
    public static String callString(String param) {
        String result = "";
        try {
            DLog.i(TAG, "jni call string function method:%s", param);
            Method method = JniUtils.class.getMethod(param);
            if (method == null) {
                DLog.eTips(TAG, "JniUtils not have method:%s,请联系GM", param);
            } else {
                result = (String) (method.invoke(JniUtils.class));
            }
        } catch (Exception e) {
            DLog.e(TAG, "C++ Call Java Method fail Method:%s", param);
            ExceptionSystem.processException(TAG, e);
        }
        return result;
    }

    public static void pt() {
        //获取平台信息
        PlatformInfoUtils.getInstance().returnPt();
    }

    public static void server() {
        //获取服务器列表
        PlatformInfoUtils.getInstance().getServerInfo();
    }

    public static void getMensFree() {
    }

    public static void login() {
        SDKUtils.doSdkLogin();
    }

    public static void relogin() {
        SDKUtils.doSdkrelogin();
    }

    public static void checkupdate() {
        PlatformInfoUtils.getInstance().getCheckUpdate();
    }

    public static void center() {
        SDKUtils.doSDKcenter();
    }

    public static void logout() {
        SDKUtils.doSdklogout();
    }

    public static void exit() {
        SDKUtils.doSdkQuit();
    }


    public static void levelchange(HashMap<String, String> params) {
        SDKInterfaces.roleLevelUp(params);
    }

    public static void pay(HashMap<String, String> params) {
        SDKUtils.doSDKpay(params);
    }

    public static void firstpay(HashMap<String, String> params) {
        //首冲
    }

    public static void paymoney(HashMap<String, String> params) {
    }

    public static void selectServer(HashMap<String, String> params) {
        SDKUtils.selectServer(params);
    }

    /**
     * The params are ignored and the no-argument server() is reused, so callJava("server") and
     * callJavaByParam("server", map) have the same effect.
     */
    public static void server(HashMap<String, String> params) {
        //服务器列表
        server();
    }

    public static void role_entergame(HashMap<String, String> params) {
        //角色进入
        SDKUtils.role_entergame(params);
    }

    public static void entergame(HashMap<String, String> params) {
    }

    public static void createrole(HashMap<String, String> params) {
        //创建角色
        SDKUtils.createrole(params);
    }

    /**
     * The value is logged before it is returned so the native side's query can be traced.
     */
    public static int phoneNetType() {
        int param = DeviceUtils.getNetType();
        DLog.i(TAG, "网络类型:%d", param);
        return param;
    }

    public static String startRecording() {
        return RecordUtils.startRecording();
    }

    public static void stopRecording() {
        RecordUtils.stopRecording();
    }

    public static String phoneModel() {
        return DeviceUtils.getModel();
    }

    /**
     * Returns {max, min, current} frequency of cpu0 by running cat on three cpufreq files in that
     * order. Each value is divided by 1000, so a file holding 1800000 yields 1800, which
     * getAndroidPhoneInfo prints as MHz. On an IOException the entries read so far are kept and
     * the rest stay 0.
     */
    public static long[] getCpuFreq() {
        long[] res = new long[3];
        Process process = null;
        try {
            String command = "/system/bin/cat";
            String max_freq = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            String min_freq = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
            String cur_freq = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

            String[] max_args = {command, max_freq};
            ProcessBuilder cmd = new ProcessBuilder(max_args);


            process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[256];
            while (in.read(re) != -1) {
                String str = new String(re);
                // The read buffer is turned into a string and cut at the first newline, which
                // drops the line terminator and any trailing buffer bytes before parsing.
                res[0] = Long.valueOf(str.substring(0, str.indexOf("\n") == -1 ?
                                str.length() : str.indexOf("\n"))) / 1000;
            }
            in.close();
            process.destroy();

            String[] min_args = {command, min_freq};
            cmd = new ProcessBuilder(min_args);
            process = cmd.start();
            in = process.getInputStream();
            while (in.read(re) != -1) {
                String str = new String(re);
                res[1] = Long.valueOf(str.substring(0, str.indexOf("\n") == -1 ?
                        str.length() : str.indexOf("\n"))) / 1000;
            }
            in.close();
            process.destroy();

            String[] cur_args = {command, cur_freq};
            cmd = new ProcessBuilder(cur_args);
            process = cmd.start();
            in = process.getInputStream();
            re = new byte[256];
            while (in.read(re) != -1) {
                String str = new String(re);
                res[2] = Long.valueOf(str.substring(0, str.indexOf("\n") == -1 ?
                        str.length() : str.indexOf("\n"))) / 1000;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return res;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return res;
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose whole name matches cpu followed by one
     * digit. Entries like cpufreq or cpuidle are excluded, and so are names with two digits such
     * as cpu10. Any failure, including a null listing, returns 1.
     */
    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            //过滤
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Reads only the first line of /proc/cpuinfo and keeps the text after the first colon and its
     * following whitespace. For example, "model name : X" yields "X". It returns "" when the file
     * cannot be read.
     */
    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        String cpu = "";
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String[] array = br.readLine().split(":\\s+", 2);
            cpu = array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpu;
    }


    /**
     * Returns {total, available} memory as strings such as "3796M". Total comes from the MEMTOTAL
     * entry of /proc/meminfo and is null when that entry was not found. Available comes from
     * DeviceUtils.getMemsFree() divided by 1024 twice.
     */
    public static String[] getMems() {
        String[] mems = new String[2];
        mems[0] = "";
        mems[1] = "";

        BufferedReader bufferedReader = null;
        HashMap<String, String> hmMeminfo = new HashMap<String, String>();
        String meminfoPath = "/proc/meminfo";
        try {
            FileReader meminfoFileReader = new FileReader(meminfoPath);
            bufferedReader = new BufferedReader(meminfoFileReader, 4096);

            String lineStr;
            while ((lineStr = bufferedReader.readLine()) != null) {
                String[] lineItems = lineStr.split("\\s+");
                // Only lines of exactly three tokens are used, such as "MemTotal: 3887788 kB"; the
                // value 3887788 kB becomes 3887788*1024/1024/1024 = 3796 after integer division,
                // giving "3796M".
                if (lineItems != null && lineItems.length == 3) {
                    // This strips the trailing colon from the key; it is then upper-cased, so
                    // lookups use names like "MEMTOTAL".
                    String itemName = lineItems[0].substring(0, lineItems[0].length() - 1);
                    long itemMemory = Long.valueOf(lineItems[1]) * 1024;
                    String itemValue = "" + (itemMemory / 1024 / 1024) + "M";
                    hmMeminfo.put(itemName.trim().toUpperCase(), itemValue);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        long memsize = DeviceUtils.getMemsFree();
        String availMem = "" + (memsize / 1024 / 1024) + "M";
        String memTotal = hmMeminfo.get("MEMTOTAL");

        mems[0] = memTotal;
        mems[1] = availMem;
        return mems;
    }

    /**
     * 上一次取可用内存块
     */
    public static long lastMensFree = 0;

    /**
     * 取可用内存块
     *
     * @return 可用内存
     */
    public static long getMemsFree() {
        // The latest reading is cached in lastMensFree so other code can read the previous value
        // without querying the device again.
        lastMensFree = DeviceUtils.getMemsFree();
        return lastMensFree;
    }

    /**
     * Returns {total, available} external storage in megabytes, or {0, 0} for any state other than
     * mounted. The block values are held in long before multiplying, so large cards do not
     * overflow int. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1048576 =
     * 3906.
     */
    public static long[] getSDinfo() {
        long info[] = new long[2];
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            long total = totalBlocks * blockSize;
            long available = availableBlocks * blockSize;

            info[0] = total / 1024 / 1024;
            info[1] = available / 1024 / 1024;
        } else if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_REMOVED)) {
            info[0] = 0;
            info[1] = 0;
        } else {
            info[0] = 0;
            info[1] = 0;
        }
        return info;
    }

    //型号;cpu*内核数量;最大频率/最小频率/当前频率MHz;总内存/可用内存;sdcard/可用M(sd)
    public static String getAndroidPhoneInfo() {
        String info = "";
        String modelPart = "", corePart = "", maxFreqPart = "", minFreqPart = "", curFreqPart = "", totalMemPart = "", availMemPart = "";

        String model = phoneModel();
        modelPart = model + ";";

        int core = getNumCores();
        corePart = "cpu*" + core + ";";

        long[] freqs = getCpuFreq();
        maxFreqPart = freqs[0] + "/";
        minFreqPart = freqs[1] + "/";
        curFreqPart = freqs[2] + "MHz;";

        String[] mems = getMems();
        totalMemPart = mems[0] + "/";
        availMemPart = mems[1] + ";";

        long[] sd = getSDinfo();
        info = modelPart + corePart + maxFreqPart + minFreqPart + curFreqPart + totalMemPart + availMemPart + sd[0] + "/" + sd[1] + "M(sd)";
        return info;
    }

    public static void copyStr2Clipboard(final String str) {
        // This relies on SDKInterfaces.s_ParentActivity being set before the call. The clipboard
        // write is posted to that activity's UI thread with the label "text".
        final Activity activity = SDKInterfaces.s_ParentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
            }
        });
    }

    public static String getSPID() {
        return GameParamUtils.getSPID();
    }

    public static String GetVersion() {
        return GameParamUtils.getVersionName();
    }

    /**
     * This is an inner class, so each listener holds a reference to the JniUtils instance that
     * created it.
     */
    class CallJniListener extends BaseListener {

        @Override
        public String getTagID() {
            return "CallJniListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent) {
            // Events that are not EventCallJniToC give null here and are ignored; matching ones
            // forward their Code and CodeParams unchanged to native code.
            EventCallJniToC event = DynamicCast.DynamicCastClass(baseEvent,
                    EventCallJniToC.class);
            if (event != null) {
                JniUtils.callJni(event.Code, event.CodeParams);
            }
        }
    }

    /**
     * The body is supplied by native code through JNI, so calling it before that library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native void callJni(int code, HashMap<String, String> params);
}
