/*
 * Stand-in for the channel SDK's Extend (sign-in and pay SDK). It reads the channel type, the extras
 * (extras.<key>) and the supported function ids from stubs/resources/quicksdk.properties; a test may
 * change them with setConfig. Function 107 (switch account) signs the configured user in again.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class Extend {
    static final String TAG = "QuickSDK";
    private static Extend ourInstance;
    private final Properties config = new Properties();

    public static Extend getInstance() {
        if (ourInstance == null) {
            ourInstance = new Extend();
        }
        return ourInstance;
    }

    private Extend() {
        try (InputStream in = Extend.class.getResourceAsStream("/quicksdk.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("quicksdk.properties unreadable", e);
        }
    }

    String getConfig(String key) {
        return config.getProperty(key);
    }

    /** Changes one entry of the config; null removes it. */
    public void setConfig(String key, String value) {
        if (value == null) {
            config.remove(key);
        } else {
            config.setProperty(key, value);
        }
    }

    public int getChannelType() {
        return Integer.parseInt(config.getProperty("channelType", "-1"));
    }

    public String getExtrasConfig(String key) {
        return config.getProperty("extras." + key);
    }

    public boolean isFunctionSupported(int functionId) {
        return Arrays.asList(config.getProperty("functions", "").split(",")).contains(String.valueOf(functionId));
    }

    public void callFunction(Activity activity, int functionId) {
        Log.i(TAG, "callFunction " + functionId);
        if (functionId == 107) {
            User.getInstance().login(activity);
        }
    }
}
