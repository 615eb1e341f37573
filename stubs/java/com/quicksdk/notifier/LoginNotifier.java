/* Stand-in for the channel SDK's LoginNotifier (sign-in and pay SDK): the callbacks the project implements. */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
