/*
 * Application class that takes all of its behavior from the Quick SDK's QuickSdkApplication and
 * adds no members.
 */
package sdkinfo;

import com.quicksdk.QuickSdkApplication;

public class BaseApplication extends QuickSdkApplication {
}
