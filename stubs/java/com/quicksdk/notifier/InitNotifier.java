/* Stand-in for the channel SDK's InitNotifier (sign-in and pay SDK): the callbacks the project implements. */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
