/*
 * Stand-in for the channel SDK's User (sign-in and pay SDK): login succeeds with the user named by
 * user.uid and user.name in the config, logout succeeds, role reports are logged.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
    private static User ourInstance;

    public static User getInstance() {
        if (ourInstance == null) {
            ourInstance = new User();
        }
        return ourInstance;
    }

    public void login(Activity activity) {
        Log.i(Extend.TAG, "login");
        final UserInfo user = new UserInfo(Extend.getInstance().getConfig("user.uid"),
                Extend.getInstance().getConfig("user.name"));
        Sdk.answer(new Runnable() {
            @Override
            public void run() {
                QuickSDK.getInstance().loginNotifier.onSuccess(user);
            }
        });
    }

    public void logout(Activity activity) {
        Log.i(Extend.TAG, "logout");
        Sdk.answer(new Runnable() {
            @Override
            public void run() {
                QuickSDK.getInstance().logoutNotifier.onSuccess();
            }
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i(Extend.TAG, "setGameRoleInfo " + roleInfo + " create " + isCreate);
    }
}
