/* Stand-in for the channel SDK's Application base class (sign-in and pay SDK): a plain Application. */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
