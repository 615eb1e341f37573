/*
 * Static helpers for channel and package parameters. getSPID resolves the channel id from a local
 * string resource or the QuickSDK extras config, and IsShowChangeAccount reads a flag from that
 * config. Package name, version name and version code are fetched from DeviceUtils once and
 * cached.
 */
package game;

import com.quicksdk.Extend;

import tools.DLog;
import tools.DeviceUtils;
import tools.ExceptionSystem;
import tools.SystemCommon;

/**
 * 游戏参数工具类
 *
 */
public class GameParamUtils {

	public static final String TAG = "Legend";


	public static final int PT_CODE = 1;
	public static final int LOGIN_CODE = 2;
	public static final int SERVER_CODE = 3;
	public static final int PAY_CODE = 4;
	public static final int CHECK_NET_CODE = 5;
	public static final int PLATFORM_EXIT = 6;
	public static final int PLATFORM_CALLBACK = 7;
	public static final int PLATFORM_EVENT_PAY_OK = 9;
	public static final int PAY_PARAMS_NULL_USERNAME = 10;
	public static final int CHANNEL_TYPE_CODE = 98;
	public static final int FREE_MEMS_CODE = 99;
	public static final int NETERROR = 0;
	public static final int ERROR = 0;
	public static final int CHECK_UPDATE = 11;


	/**
	 * An empty string and 0 mark the caches as unfilled, so a lookup that returns empty or 0 is
	 * repeated on the next call.
	 */
	private static String APK_VERSION_NAME = "";
	private static int APK_VERSION_CODE = 0;
	private static String APK_PACKAGE_NAME = "";

	public static final String KEY_APK_VERSION = "apkversion_name";
	public static final String KEY_LIB_VERSION = "libversion_name";
	public static final String KEY_APK_VERSION_URL = "apkversion_url";
	public static final String KEY_LIB_VERSION_URL = "libversion_url";
	public static final String KEY_LIB_APK_VERSION = "lib_apk_version_name";
	/**
	 * 获取SPID
	 * 获取失败时弹出错误提示
	 */
	public static String getSPID(){
		String spid = "spid_undefinded";
		int quickSdkChannelID = Extend.getInstance().getChannelType();
		// For example, channel type 12 gives the resource name spid_12; a string resource with
		// that name takes precedence over the extras config value "spid".
		String defName = "spid_" + String.valueOf(quickSdkChannelID);
		// A negative channel type skips both lookups and returns the placeholder with no error
		// tip.
		if (quickSdkChannelID >= 0) {
			try {
				int resid = SystemCommon.getResId(defName, "string");
				if (resid <= 0) {
					DLog.i(TAG, "获取渠道参数配置SPID");
					spid = Extend.getInstance().getExtrasConfig("spid");
				}else {
					DLog.i(TAG, "获取本地渠道参数SPID");
					spid = SystemCommon.getString(resid);
				}
			} catch (Exception e) {
				// An exception leaves spid at its last value and falls through to the check below.
				ExceptionSystem.processException(e);
			}
			if (spid == null || spid.length() <= 0 || spid.equals("spid_undefinded") || "spid_undefinded" == spid){
				SystemCommon.showErrorTips("Quick打包自定义参数没有配置key=" + defName + " 的参数，请检查打包时参数");
			}
		}
		return spid;
	}

	/**
	 * 是否显示切换帐号按钮
	 */
	public static String IsShowChangeAccount(){
		// Returned as text; "true" stays unless the config holds a non-empty value, which is
		// passed back unchanged.
		String result = "true";
		try {
			String isChangeAccount = Extend.getInstance().getExtrasConfig("isChangeAccount");
			if (isChangeAccount != null && isChangeAccount.length() > 0) {
				DLog.i(TAG, "获取渠道是否显示切换账号按钮");
				result = isChangeAccount;
			}
		} catch (Exception e) {
			ExceptionSystem.processException(e);
		}
		return result;
	}

	/**
	 * 获取包名
	 */
	public static String getPackName(){
		if (APK_PACKAGE_NAME.length() <= 0){
			APK_PACKAGE_NAME = DeviceUtils.getPackName();
		}
		return APK_PACKAGE_NAME;
	}

	/**
	 * 获取版本名
	 */
	public static String getVersionName(){
		if (APK_VERSION_NAME.length() <= 0){
			APK_VERSION_NAME = DeviceUtils.getPackVersion();
		}
		return APK_VERSION_NAME;
	}

	public static int getVersionCode(){
		if (APK_VERSION_CODE == 0){
			APK_VERSION_CODE = DeviceUtils.getPackVersionCode();
		}
		return APK_VERSION_CODE;
	}
}
