/*
 * Runs once per process before any activity. After the QuickSDK application setup, it creates the
 * shared tool and SDK singletons and starts JPush with the application context.
 */
package game;

import cn.jpush.android.api.JPushInterface;

import com.quicksdk.QuickSdkApplication;

import tools.DLog;
import tools.DeviceUtils;
import tools.FileUtils;
import tools.ScreenTools;
import tools.SystemCommon;

/***************************************************************
 * 应用程序基类，可以在此做Global操作
 * 
 **************************************************************/

public class GameApplication extends QuickSdkApplication {
	private final String TAG = "Legend";
	
	@Override
	public void onCreate() {
		super.onCreate();
		DLog.i(TAG, "----------Game Start------------");
		// Singletons built here exist before GameActivity asks for them.
		SystemCommon.getInstance(this);
		DeviceUtils.getInstance(this);
		FileUtils.getInstance(this);
		ScreenTools.getInstance(this);
		JniUtils.getInstance();
		SDKUtils.getInstance();
		UpdateApkUtils.getInstance();
		//添加jpush
		JPushInterface.init(this);
	}
	
}
