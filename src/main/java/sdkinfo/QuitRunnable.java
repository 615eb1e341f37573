/*
 * Posted to the UI thread by SDKInterfaces.doSdkQuit. When the Quick SDK reports that it shows its
 * own exit dialog, exit goes straight to the SDK. Otherwise a local confirmation dialog offers
 * ExitClickListener and CancelClickListener.
 */
package sdkinfo;

import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;

import tools.DLog;
import tools.SystemDialog;

class QuitRunnable implements Runnable {
    @Override
    public void run() {
        if (QuickSDK.getInstance().isShowExitDialog()) {
            DLog.i("Legend","doSdkQuit isShowExitDialog");
            Sdk.getInstance().exit(SDKInterfaces.s_ParentActivity);
        } else {
            DLog.i("Legend","doSdkQuit xxx");
            SystemDialog.getInstance(SDKInterfaces.s_ParentActivity).showDialog("是否退出游戏", "温馨提示",  "退出", new ExitClickListener(),
                    "取消", new CancelClickListener());
        }
    }
}
