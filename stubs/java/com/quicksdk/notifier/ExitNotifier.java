/* Stand-in for the channel SDK's ExitNotifier (sign-in and pay SDK): the callbacks the project implements. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
