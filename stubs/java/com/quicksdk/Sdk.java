/* Stand-in for the channel SDK's Sdk (sign-in and pay SDK): init and exit succeed; the lifecycle calls are logged. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Sdk {
    private static Sdk ourInstance;

    public static Sdk getInstance() {
        if (ourInstance == null) {
            ourInstance = new Sdk();
        }
        return ourInstance;
    }

    /** Runs an answer on the UI thread, as the channel SDK does. */
    static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Neither code is checked here, so init always answers onSuccess, while the real SDK checks
     * them and may answer onFailed.
     */
    public void init(Activity activity, String productCode, String productKey) {
        Log.i(Extend.TAG, "init " + productCode);
        answer(new Runnable() {
            @Override
            public void run() {
                QuickSDK.getInstance().initNotifier.onSuccess();
            }
        });
    }

    public void exit(Activity activity) {
        Log.i(Extend.TAG, "exit");
        answer(new Runnable() {
            @Override
            public void run() {
                QuickSDK.getInstance().exitNotifier.onSuccess();
            }
        });
    }

    private void lifecycle(String name, Activity activity) {
        Log.i(Extend.TAG, name + " " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    public void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public void onRestart(Activity activity) {
        lifecycle("onRestart", activity);
    }

    public void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
    }

    public void onNewIntent(Intent intent) {
        Log.i(Extend.TAG, "onNewIntent " + intent);
    }

    /**
     * Only logs; the real SDK passes the result on to the channel's SDK.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(Extend.TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
