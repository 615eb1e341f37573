/* Stand-in for the channel SDK's LogoutNotifier (sign-in and pay SDK): the callbacks the project implements. */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
