/*
 * Acts as the launch activity that sets up helpers, then starts either SDK initialisation or the
 * platform-info request. It keeps the screen on, loads its layout by resource name and registers
 * four listeners with EventManager. It then initialises helper singletons with itself as context.
 * When the extras config IsChanelUC is "TRUE" the SDK is initialised first, and platform info
 * starts only after an SDK-init-success event; otherwise platform info starts at once. The other
 * listeners launch GameActivity, show APK download progress, or finish this activity.
 */
package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quicksdk.Extend;

import game.event.EventDownLoadApkGro;
import game.event.EventGameExit;
import game.event.EventSdkInitSuccess;
import game.event.EventStartGameActivity;

import manager.BaseEvent;
import manager.BaseListener;
import manager.EventManager;

import tools.DLog;
import tools.DynamicCast;
import tools.SystemCommon;
import tools.SystemDialog;

public class MainActivity extends Activity {
    private final String TAG = "Legend";

    /**
     * This is static and is only ever set to true, so once a UC channel is detected it stays true
     * for the rest of the process.
     */
    public static boolean isBeginInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DLog.i(TAG, "-----------------MainActivity Begin-------------------");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The layout and views are found by name with getIdentifier, so renaming those resources
        // breaks this lookup without any compile error.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));
        mMessageView = findViewById(
                getResources().getIdentifier("download_message", "id", getPackageName()));
        mProgressbar = findViewById(
                getResources().getIdentifier("download_progress", "id", getPackageName()));
        mDownLoadLayout = findViewById(
                getResources().getIdentifier("relayout_download", "id", getPackageName()));

        // Listeners are registered before the helper and SDK calls below, so events those calls
        // post are not missed.
        initEvent();

        // The helpers get this activity as context here, before any of them is used through their
        // no-argument getInstance.
        PlatformInfoUtils.getInstance(this);
        SystemDialog.getInstance(this);
        SystemCommon.getInstance(this);
        UpdateApkUtils.getInstance(this);
        DLog.i(TAG, "检查渠道信息");
        // A null config value means the normal path: platform info starts immediately.
        String strKey = Extend.getInstance().getExtrasConfig("IsChanelUC");
        if (strKey != null && strKey.equals("TRUE")) {
            isBeginInit = true;
            DLog.i(TAG, "渠道为UC,准备先初始化");
        }
        if (isBeginInit) {
            SDKUtils.getInstance(this).sdkInit();
        } else {
            //获取平台信息
            PlatformInfoUtils.getInstance().start();
        }


    }

    /**
     * The listener's parent is set before registration so that its doEvent can reach this
     * activity.
     */
    public void registerEvent(String eventTag, BaseListener listener) {
        listener.setParentObj(this);
        EventManager.getInstance().registerListener(eventTag, listener);
    }

    /**
     * Dispatches a BaseEvent through EventManager to listeners registered under its tag; despite
     * the name, it does not handle screen touches.
     */
    public void onTouchEvent(BaseEvent baseEvent) {
        EventManager.getInstance().onTouchEvent(baseEvent);
    }

    public void initEvent() {
        registerEvent(EventStartGameActivity.TagID, new CallStartGameActivityListener());
        registerEvent(EventDownLoadApkGro.TagID, new CallDownLoadApkListener());
        registerEvent(EventSdkInitSuccess.TagID, new CallSDKInitListener());
        registerEvent(EventGameExit.TagID, new CallGameExitListener());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private RelativeLayout mDownLoadLayout;

    private TextView mMessageView;

    private ProgressBar mProgressbar;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot close the launcher screen; all other keys use the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class CallGameExitListener extends BaseListener {

        @Override
        public String getTagID() {
            return "CallGameExitListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent) {

            MainActivity.this.finish();
            return;
        }
    }


    class CallSDKInitListener extends BaseListener {
        @Override
        public String getTagID() {
            return "CallSDKInitListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent) {
            EventSdkInitSuccess event = DynamicCast.DynamicCastClass(baseEvent, EventSdkInitSuccess.class);
            if (event != null) {
                // A successful init starts platform info only on the UC path; on the other path
                // onCreate has already started it, so it is not started twice.
                if (event.isSuccessFlag && isBeginInit) {
                    //获取平台信息
                    PlatformInfoUtils.getInstance().start();
                }
            }
        }
    }


    class CallStartGameActivityListener extends BaseListener {

        @Override
        public String getTagID() {
            return "CallStartGameActivityListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent) {
            Intent mainIntent = new Intent(MainActivity.this,
                    GameActivity.class);
            // GameActivity is started on top, and this activity stays alive until a game-exit
            // event finishes it.
            MainActivity.this.startActivity(mainIntent);
        }
    }

    class CallDownLoadApkListener extends BaseListener {

        @Override
        public String getTagID() {
            return "CallDownLoadApkListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent) {
            EventDownLoadApkGro event = DynamicCast.DynamicCastClass(baseEvent,
                    EventDownLoadApkGro.class);
            if (event != null) {
                long maxSize = event.apkMaxSize;
                long nowSize = event.apkDownLoadSize;
                // Only the first event, with isBegin set, reveals the download layout and sets the
                // maximum; later events only move the progress. Sizes are cast to int, so values
                // above Integer.MAX_VALUE wrap. For example, 5242880 of 20971520 shows
                // "5242880/20971520".
                if (event.isBegin) {
                    mDownLoadLayout.setVisibility(View.VISIBLE);
                    mProgressbar.setMax((int) maxSize);
                }
                mProgressbar.setProgress((int) nowSize);
                String msg = nowSize + "/" + maxSize;
                mMessageView.setText(msg);
            }
        }
    }

}
