/*
 * Abstract splash activity that inherits everything from the Quick SDK's QuickSdkSplashActivity
 * and adds no members.
 */
package sdkinfo;

import com.quicksdk.QuickSdkSplashActivity;

public abstract class BaseSplash extends QuickSdkSplashActivity {
}
