/*
 * Checks for a newer game APK once the platform reports success, then either lets the game start
 * or guides the user through downloading and installing the new package. An EventPtSuccess
 * listener supplies the version map and starts the chain: network check, copying map values into
 * fields, comparing versions, then either an update or install dialog or an EventStartGameActivity
 * event. Downloads run on a worker Thread through DownLoadManager. It reports size, progress and
 * errors as Messages to a Handler, which turns them into dialogs or EventDownLoadApkGro events.
 * The singleton holds the Context used to launch the system installer.
 */
package game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import game.download.Downloader;
import game.event.EventDownLoadApkGro;
import game.event.EventPtSuccess;
import game.event.EventStartGameActivity;

import java.io.File;
import java.util.Map;

import manager.BaseEvent;
import manager.BaseFunction;
import manager.BaseListener;

import tools.DLog;
import tools.DeviceUtils;
import tools.DynamicCast;
import tools.ExceptionSystem;
import tools.FileUtils;
import tools.SystemCommon;
import tools.SystemDialog;
import tools.UrlUtils;

public class UpdateApkUtils extends BaseFunction{

    private static final String DOWNLOAD_APK_NAME = "Legend.apk"; // 安装包文件名

    private static final String TAG = "Legend";
    /**
     * Message.what codes read by the handler below. DOWNLOAD_SPACE and DOWNLOAD_BEGIN carry the
     * size as a Long in obj, and DOWNLOAD_INGEX carries progress in the message Bundle.
     * DOWNLOAD_ING has no case there, so it is ignored.
     */
    public static final int DOWNLOAD_ING = 0, // 下载中
            DOWNLOAD_INGEX = 1, // 下载中
            DOWNLOAD_SPACE = 2, // 空间不足
            DOWNLOAD_NET = 3, // 网络异常
            DOWNLOAD_BEGIN = 4;

    private static UpdateApkUtils ourInstance = null;
    /**
     * Set only by getInstance(Context) and read when the installer is launched, so it stays null
     * if only getInstance() was ever called.
     */
    private static Context s_AppContext = null;
    /**
     * Field initializers include a no-argument Handler, which binds to the calling thread's
     * Looper. The first call to either getInstance must therefore come from a thread that has a
     * Looper.
     */
    public static UpdateApkUtils getInstance()
    {
        if(ourInstance == null)
        {
            ourInstance = new UpdateApkUtils();
        }
        return ourInstance;
    }
    public static UpdateApkUtils getInstance(Context context)
    {
        if(ourInstance == null)
        {
            ourInstance = new UpdateApkUtils();
            DLog.i(TAG, "UpdateApkUtils Init End");
        }
        // Replaced on every call, even when the instance already exists, so the latest caller's
        // Context is the one used for installs.
        s_AppContext = context;
        return ourInstance;
    }

    @Override
    public void initEvent() {
        // Receiving this event is the only shown entry point into the whole check chain.
        registerEvent(EventPtSuccess.TagID, new CallPlatformSuccessListener());
    }

    class CallPlatformSuccessListener extends BaseListener
    {
        @Override
        public String getTagID() {
            return "CallPlatformSuccessListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent)
        {
            // If the cast yields null, the previous map (or null) is kept and the check still
            // runs.
            EventPtSuccess event = DynamicCast.DynamicCastClass(baseEvent,EventPtSuccess.class);
            if(event!=null) versionInfoMap = event.platInfoMap;
            checkUpdateApkStart();//enter check update
        }
    }

    /**
     * Fields start as empty strings so the length checks need no null test. initParams overwrites
     * a field only with a non-empty value, so a missing key keeps the earlier value.
     */
    private Map<String,String> versionInfoMap = null; // 平台更新信息字典
    String mServerApkVersion;       //server apk version;
    String mServerApkUrl;           //server apk url;
    String mServerLibVersion;       //server lib version;
    String mServerLibApkVersion;    //server lib apk version;
    String mServerLibUrl;           //server lib url;

    private UpdateApkUtils() {
        versionInfoMap = null;
        //apk info;
        mServerApkVersion = "";
        mServerApkUrl = "";
        //lib info;
        mServerLibVersion = "";
        mServerLibApkVersion = "";
        mServerLibUrl = "";
    }

    void initParams()
    {
        // With no map, all fields stay empty, so CheckApkVersionInfo reports no update and the
        // chain goes on to start the game.
        if (this.versionInfoMap == null) {
            DLog.e(TAG, "APK更新参数初始化错误");
        } else {
            if (this.versionInfoMap.containsKey("apkversion_name") && versionInfoMap.get("apkversion_name").length() > 0) {
                mServerApkVersion = versionInfoMap.get("apkversion_name");
            }
            if (this.versionInfoMap.containsKey("apkversion_url") && versionInfoMap.get("apkversion_url").length() > 0) {
                mServerApkUrl = versionInfoMap.get("apkversion_url");
            }
            if (this.versionInfoMap.containsKey("libversion_name") && versionInfoMap.get("libversion_name").length() > 0) {
                mServerLibVersion = versionInfoMap.get("libversion_name");
            }
            if (this.versionInfoMap.containsKey("libversion_url") && versionInfoMap.get("libversion_url").length() > 0) {
                mServerLibUrl = versionInfoMap.get("libversion_url");
            }
            if (this.versionInfoMap.containsKey("lib_apk_version_name") && versionInfoMap.get("lib_apk_version_name").length() > 0) {
                mServerLibApkVersion = versionInfoMap.get("lib_apk_version_name");
            }
        }
    }

    /**
     * @describe 检查更新
     */
    private void checkUpdateApkStart() {
        try {
            // When offline this returns false and the chain waits on the dialog: retry re-enters
            // this method, and cancel exits. Any exception thrown later, such as
            // NumberFormatException from parsing a version, goes to ExceptionSystem, and the
            // game-start event is then not sent.
            if (CheckNetInfo()) {
                CheckApkVersionInfo();
            }
        } catch (Exception e) {
            ExceptionSystem.processException(e);
        }
    }

    /**
     * 检测本地网络状况
     */
    private boolean CheckNetInfo() {
        DLog.i(TAG, "检查网络状态");
        boolean isNetEnabled = true;
        if (!DeviceUtils.isOpenNetwork()) {
            isNetEnabled = false;
            SystemDialog.getInstance().showDialog("当前网络不可用，请连接网络后重试", "温馨提示", "重试", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            checkUpdateApkStart();
                        }
                    }, "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            SystemCommon.exit();
                        }
                    });
        }
        return isNetEnabled;
    }

    boolean downLoadApk() {
        // Keeps at most one download running, so taps during a download do nothing. A Thread
        // cannot be started twice, so each new run wraps the same Runnable in a fresh Thread. The
        // initial field Thread is never started, so the first call always starts one.
        if (!thread.isAlive()) {
            thread = new Thread(downloadTask);
            thread.start();
        }
        return true;
    }

    boolean checkHaveDownLoadApk() {
        String apkName = GetDownApkName();
        // Built from the same pieces as the paths in downloadApk and install, so a finished
        // download is found here on the next check.
        final String path = FileUtils.getInstance().getSDPath() + "/Legend/" + apkName;
        final String serverVersion = mServerApkVersion;
        PackageInfo packageInfo = DeviceUtils.getOtherApkPackInfo(path);
        // Offers a download when there is no readable APK at the path, when it belongs to another
        // package, or when its versionName is older than the server's. Example: a file at 1.0.2
        // with the server at 1.0.3 leads to the update dialog.
        if (packageInfo == null || !packageInfo.packageName.equals(GameParamUtils.getPackName()) || checkVersionString(packageInfo.versionName, serverVersion)) {
            SystemDialog.getInstance().showDialog("当前游戏检测到新的版本\n最新版本号:" + serverVersion, "更新提示", "更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            downLoadApk();
                        }
                    }, "暂不更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            SystemCommon.exit();
                        }
                    });
        } else if (packageInfo.packageName.equals(GameParamUtils.getPackName())) {
            SystemDialog.getInstance().showDialog("最新安装文件已经下载\n版本号:" + serverVersion, "安装提示", "安装",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // ACTION_VIEW with the APK MIME type hands the file URI to the system
                            // installer through s_AppContext.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                            s_AppContext.startActivity(intent);
                        }
                    }, "重新下载",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            downLoadApk();
                        }
                    });
        }
        return true;
    }

    /**
     * @describe 检查APK版本信息
     */
    private void CheckApkVersionInfo() {
        DLog.i(TAG, "开始检查APK版本");
        initParams();
        boolean isUpdate = false;
        // Both a version and a URL are required. If either is empty, no update is offered and the
        // chain goes on to the library step.
        if (this.mServerApkVersion.length() > 0 && this.mServerApkUrl.length() > 0) {
            String strLocalApkVersion = GameParamUtils.getVersionName();
            if (checkVersionString(strLocalApkVersion, this.mServerApkVersion)) {
                DLog.i(TAG, "APK包需要更新");
                isUpdate = true;
            }
        }
        DLog.i(TAG, "结束检查APK版本");
        checkApkEnd(isUpdate);
    }

    /**
     * @describe 检查apk更新结束
     * @param isUpdate : 是否需要更新
     */
    void checkApkEnd(boolean isUpdate){
        if(isUpdate){
            checkHaveDownLoadApk();
        }else{
            checkSoStart();
        }
    }

    /**
     * @describe 检查Lib更新开始
     */
    void checkSoStart(){
        DLog.i(TAG, "开始检查SO文件更新");
        // Always false here, so checkSoEnd runs every time and the game-start event is sent.
        boolean isUpdate = false;
        DLog.i(TAG, "结束检查SO文件更新");
        checkSoEnd(isUpdate);
    }

    /**
     * @describe 检查Lb更新结束
     * @param isUpdate : 是否需要更新
     */
    void checkSoEnd(boolean isUpdate) {
        // Sent through onTouchEvent, the same route the handler uses for progress events.
        EventStartGameActivity event = new EventStartGameActivity();
        onTouchEvent(event);
    }

    /**
     * @describe 版本号的判断
     */
    public static boolean checkVersionString(String LocalVersion, String ServerVersion) {
        // Returns true when ServerVersion is newer. Dot-separated parts are compared as integers
        // from the left, recursing on the rest when they are equal. Example: "1.2.3" vs "1.3"
        // compares 1 and 1, then "2.3" vs "3", and since 3 > 2 it returns true.
        boolean bNeedUpdate = true;
        // When LocalVersion is null and ServerVersion is not, this block is skipped and true is
        // returned.
        if (LocalVersion != null || ServerVersion == null) {
            if (LocalVersion == null || ServerVersion == null) {
                bNeedUpdate = false;
            } else if (LocalVersion.length() == 0 && ServerVersion.length() > 0) {
                // 本地版本为空，服务器有版本：需要更新
            } else if (LocalVersion.length() == 0 || ServerVersion.length() == 0) {
                bNeedUpdate = false;
            } else {
                int i;
                // split drops trailing empty strings, so a string made only of dots gives an empty
                // array and the result is false.
                String[] strLocalArray = LocalVersion.split("\\.");
                String[] strServerArray = ServerVersion.split("\\.");
                if (strLocalArray.length < 1 || strServerArray.length < 1) {
                    bNeedUpdate = false;
                } else {
                    // A part that is not a number makes Integer.parseInt throw
                    // NumberFormatException. Nothing here catches it.
                    int nLocalNum = Integer.parseInt(strLocalArray[0]);
                    int nServerNum = Integer.parseInt(strServerArray[0]);
                    if (nServerNum > nLocalNum) {
                        // 服务器版本更高：需要更新
                    } else if (nServerNum >= nLocalNum) {
                        String strTempLocal = "";
                        String strTempServer = "";
                        for (i = 1; i < strLocalArray.length; i++) {
                            strTempLocal += strLocalArray[i];
                            if (i != strLocalArray.length - 1) {
                                strTempLocal += ".";
                            }
                        }
                        for (i = 1; i < strServerArray.length; i++) {
                            strTempServer += strServerArray[i];
                            if (i != strServerArray.length - 1) {
                                strTempServer += ".";
                            }
                        }
                        bNeedUpdate = checkVersionString(strTempLocal, strTempServer);
                    } else {
                        bNeedUpdate = false;
                    }
                }
            }
        }
        return bNeedUpdate;
    }

    /**
     * @describe 获取服务器端apk文件名称
     */
    public String GetDownApkName() {
        //文件名为  包名_版本号（平台传过来的versioncode）
        String packName = GameParamUtils.getPackName();
        // Gives names like pkg_12.apk from the package name and the local version code.
        int versionCode = GameParamUtils.getVersionCode();
        return packName + "_" + String.valueOf(versionCode) + ".apk";
    }

    /**
     * Created only inside downloadTask, so its methods run on the worker thread and may block or
     * sleep there. It reads the outer instance's URL, version and handler.
     */
    public class DownLoadManager {
        /**
         * 下载文件
         */
        public void update() {
            long apk_size = UrlUtils.getUrlSize(mServerApkUrl);
            long sdSpace = FileUtils.getAvailableStore();
            // The handler converts apk_size from bytes to megabytes for the dialog. When space is
            // short, nothing is downloaded.
            if (apk_size > sdSpace) { // 如果下载文件大于SD空间
                Message message = Message.obtain();
                message.what = DOWNLOAD_SPACE;
                message.obj = apk_size;
                handler.sendMessage(message);
            } else { // SD空间 足够
                Message message = Message.obtain();
                // Sent before the download starts so listeners get the total size with zero
                // progress.
                message.what = DOWNLOAD_BEGIN;
                message.obj = apk_size;
                handler.sendMessage(message);
                downloadApk();
            }
        }

        /**
         * Description：下载更新程序
         */
        private void downloadApk() {
            // 创建保存位置
            String url = mServerApkUrl;
            String filename = GetDownApkName();
            String path = FileUtils.getInstance().getSDPath() + "/Legend/";// 文件保存路径
            // 判断是否有"Legend"目录,若无,则创建该目录
            File tempFolder = new File(path);
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }

            // The handler is passed in so the Downloader can post messages that run on the
            // handler's thread.
            Downloader downloader = new Downloader(url, tempFolder.getAbsolutePath() + "/" + filename, 4, s_AppContext, handler, mServerApkVersion);//创建下载器
            downloader.download();
            // Blocks the worker thread, polling once per second. An interrupt is only printed and
            // polling continues, so the loop ends only when isFinish is true.
            while (!downloader.isFinish()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Old library, chunk and version-text files are removed only after the download
            // finishes and before the installer opens.
            delOldVersionRes();
            install();//下载完成后主动弹出安装界面
        }

        /**
         * 安装APK *
         */
        private void install() {
            DLog.i(TAG, "开始安装新包");
            String apkName = GetDownApkName();
            String path = FileUtils.getInstance().getSDPath() + "/Legend/" + apkName;

            File file = new File(path);
            if (null != file) {
                Intent install = new Intent();
                install.setAction(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                s_AppContext.startActivity(install);
            }

        }

        public void delLib() {
            DLog.i(TAG, "删除so库");
            String sofilepath = s_AppContext.getFilesDir().getAbsolutePath() + File.separator + "/lib/libgame.so";

            File so = new File(sofilepath);
            if (so.exists()) {
                so.delete();
            }
            try {
                // Each deletion is followed by a 500 ms pause on the worker thread, so
                // delOldVersionRes waits about 1.5 s before install.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        public void delChunk() {
            DLog.i(TAG, "删除补丁文件");
            String sofilepath = s_AppContext.getFilesDir().getAbsoluteFile() + "/chunk_001";

            File so = new File(sofilepath);
            FileUtils.delFile(so);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void delText() {
            DLog.i(TAG, "删除文本文件");
            String sofilepath = s_AppContext.getFilesDir().getAbsoluteFile() + "/version.txt";
            File so = new File(sofilepath);
            FileUtils.delFile(so);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * 删除旧的资源
         */
        private void delOldVersionRes() {
            delLib();
            delChunk();
            delText();
        }
    }  //DownLoadManager

    private final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            // Built per run, because DownLoadManager is an inner class and needs this outer
            // instance.
            DownLoadManager downloadMgr = new DownLoadManager();
            if (downloadMgr != null) {
                downloadMgr.update();
            }

        }
    };
    private Thread thread = new Thread(downloadTask);

    /**
     * Messages from the worker thread are handled on the Looper thread this Handler was created
     * on, so dialogs and events are raised there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case DOWNLOAD_NET: // "当前网络异常，请检查网络;或者在官网直接下载apk包";
                        String tipmsgEx = "当前网络异常，请检查网络;或者在官网直接下载apk包";
                        SystemDialog.getInstance().showDialog( tipmsgEx);
                        break;
                    case DOWNLOAD_INGEX: // 下载中

                        Bundle bundle = msg.getData();
                        // Keys are defined by Downloader, so they must match what it puts into the
                        // Bundle.
                        long apkSize = bundle.getLong(Downloader.FILESIZE);
                        long apkDownLoadSize = bundle.getLong(Downloader.COMPLETESIZE);
                        EventDownLoadApkGro event=new EventDownLoadApkGro();
                        event.apkMaxSize=apkSize;
                        event.apkDownLoadSize=apkDownLoadSize;
                        onTouchEvent(event);
                        break;
                    case DOWNLOAD_SPACE:
                        long apk_size = (Long) msg.obj;
                        // Rounds up to whole megabytes. Example: 52428801 bytes is just over 50
                        // MB, so the dialog shows 51M.
                        apk_size = (long) Math.ceil((double) apk_size / 1024 / 1024);
                        String tipmsg = "下载文件大小为" + apk_size + "M,当前sd卡空间不足，请清空部分数据后再更新；或以其他方式更新";
                        SystemDialog.getInstance().showDialog(tipmsg);
                        break;
                    case DOWNLOAD_BEGIN:{
                        EventDownLoadApkGro downEvent=new EventDownLoadApkGro();
                        long apkSz = (Long) msg.obj;
                        downEvent.apkMaxSize = apkSz;
                        // A zero downloaded size with isBegin set marks the start of a download
                        // for listeners.
                        downEvent.apkDownLoadSize=0;
                        downEvent.isBegin=true;
                        onTouchEvent(downEvent);
                    }   break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
