/*
 * Bridges the game to a platform SDK. Static methods pass requests such as init, login, relogin,
 * user center, logout, quit, pay, role events and activity lifecycle calls to SDKInterfaces.
 * Result callbacks record state and publish events through EventManager. Login, logout, quit and
 * payment results also post an EventCallJniToC carrying a GameParamUtils code and a string map, so
 * the native side learns the outcome. The singleton holds the parent Activity, which sdkInit needs
 * before it can start the SDK; isSdkInit is set only by sdkInitResult, and islogin only by the
 * login and logout methods.
 */
package game;

import android.app.Activity;
import android.content.Intent;

import game.event.EventCallJniToC;
import game.event.EventGameExit;
import game.event.EventSdkEnterGame;
import game.event.EventSdkInitSuccess;
import game.event.EventSdkLoginSuccess;
import game.event.EventSdkPayRequest;
import game.event.EventSdkPaySuccess;

import java.util.HashMap;

import manager.BaseFunction;
import manager.EventManager;

import sdkinfo.SDKInterfaces;

import tools.DLog;
import tools.DateTimeUtils;
import tools.SystemCommon;

/**
 * sdk 接口类
 */
public class SDKUtils extends BaseFunction {
    private static final String TAG = "Legend";
    private static SDKUtils ourInstance = null;
    
    /**
     * 父类Activity
     */
    static Activity s_ParentActivity = null;
    
    /**
     * 判断sdk是否初始化完毕
     */
    private static boolean isSdkInit = false;
    
    /**
     * 判断sdk是否登陆成功
     */
    private static boolean islogin = false;
    
    /**
     * 最近一次退出游戏时间
     */
    public static long s_lastQuitTime = 0;
    
    /**
     * Returns the shared instance, creating it without an activity if none exists;
     * s_ParentActivity then keeps whatever value it already had.
     */
    public static  SDKUtils getInstance() {
        if (ourInstance == null) {
            ourInstance = new SDKUtils();
        }
        return ourInstance;
    }
    
    /**
     * Only the first call creates the instance; later calls keep it but replace s_ParentActivity,
     * so the most recently passed activity is the one sdkInit and the failure tip use.
     */
    public static  SDKUtils getInstance( Activity context) {
        if (ourInstance == null) {
            ourInstance = new SDKUtils(context);
            DLog.i(TAG, "SDKUtils Init End");
        } else {
            s_ParentActivity = context;
        }
        
        return ourInstance;
    }

    private SDKUtils() {
        
    }
    private SDKUtils( Activity context) {
        s_ParentActivity = context;
    }


    public static boolean isLogin() {
    	return islogin;
    }
    
    /**
     * sdk是否已经初始化完毕
     * @return
     */
    public static boolean isSdkInit() {
    	return isSdkInit;
    }

	@Override
	public void initEvent() {
		
	}
	
	/**
	 * sdk初始化
	 */
	public void sdkInit() {
		// With no parent activity nothing happens, so getInstance(Activity) has to run first. Once
		// sdkInitResult(true) has set the flag, repeat calls return early instead of initialising
		// the SDK again.
		if ( s_ParentActivity != null ) {
			if ( isSdkInit() )
			{
				DLog.i(TAG, "sdk已经初始化");
				return;
			}
			SDKInterfaces.initActivity(s_ParentActivity);
		}
	}

	/**
	 * 通知初始化是否成功
	 * @param isFlag
	 */
	public static void sdkInitResult(boolean isFlag) {
		// The flag is stored on failure too, so after a false result a later sdkInit is not
		// blocked and tries again.
		isSdkInit = isFlag;
		if ( isFlag == true )
		{
			EventSdkInitSuccess event =  new EventSdkInitSuccess();
			event.isSuccessFlag = isFlag;
			EventManager.getInstance().onTouchEvent(event);
		}
		else
		{	
			 // runOnUiThread lets the tip be shown from whatever thread delivers this result; it
			 // relies on s_ParentActivity having been set.
			 s_ParentActivity.runOnUiThread(new Runnable() {
				 @Override
				public void run() {
					SystemCommon.showTips("sdk初始化失败，请重新启动");
				}
			});
		}
	}
	
	/**
	 * 创建角色时调用
	 * @param info
	 */
	public static void createrole (HashMap<String, String>  info ) {
		SDKInterfaces.createrole(info);
	}
	
	/**
	 * 进入游戏服务器
	 * @param info
	 */
    public static void role_entergame( HashMap<String, String>  info ) {
    	// The SDK is told first; the enter-game event is published only when the map has a
    	// server_num entry, whose value becomes serverId.
    	SDKInterfaces.role_entergame( info );
    	String strServerName = info.get("server_num");
    	if ( strServerName != null )
    	{
        	EventSdkEnterGame event = new EventSdkEnterGame();
        	event.serverId = strServerName;
        	EventManager.getInstance().onTouchEvent(event);
    	}
    }
    
	
	/**
	 * 执行sdk登录
	 */
    public static void doSdkLogin ( ) {
    	// Cleared before asking the SDK, so isLogin reports false until sdkLoginResult arrives.
    	islogin = false;
    	SDKInterfaces.doSdkLogin();
    }
    
    /**
     *  sdk登陆成功返回
     * @param account
     * @param userId
     */
    public static void sdkLoginResult(String account, String userId) {
        islogin = true;
        // The login event's user id gets the channel id appended, e.g. userId 1001 with channel 7
        // gives 1001_7, while the native call below receives the raw userId.
        String strChannelID = GameParamUtils.getSPID();
        String realUserId = userId + "_" + strChannelID;
		EventSdkLoginSuccess event = new EventSdkLoginSuccess();
		event.strUserID = realUserId;
		event.strUserName = account;
		EventManager.getInstance().onTouchEvent(event);
    	// A second event forwards LOGIN_CODE with data_main_gameuser and data_username to the
    	// native side.
    	EventCallJniToC jniEvent =  new EventCallJniToC();
	    HashMap<String, String> paramMap = new HashMap<String, String>();
	    paramMap.put("data_main_gameuser", userId );
	    paramMap.put("data_username", account);
	    jniEvent.Code = GameParamUtils.LOGIN_CODE;
	    jniEvent.CodeParams = paramMap;
	    EventManager.getInstance().onTouchEvent(jniEvent);
    }
    
    /**
	 * 执行切换账号
	 */
    public static void doSdkrelogin ( ) {
    	SDKInterfaces.doSdkrelogin( );
    }
    
    /**
	 * 打开sdk用户中心
	 */
    public static void doSDKcenter ( ) {
    	SDKInterfaces.doSDKcenter( );
    }
    
    /**
     * 执行sdk注销
     */
	public static void doSdklogout() {
		SDKInterfaces.doSdklogout();
	}
	
	/**
	 * sdk注销结果回调
	 */
	static public void sdkLogoutResult(){
    	islogin = false;
        // Tells the native side with PLATFORM_CALLBACK and an empty parameter map.
        EventCallJniToC jniEvent =  new EventCallJniToC();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        jniEvent.Code = GameParamUtils.PLATFORM_CALLBACK;
        jniEvent.CodeParams = paramMap;
        EventManager.getInstance().onTouchEvent(jniEvent);	
	}
	
	/** 
	 * 执行退出sdk 
	 */
	public static void doSdkQuit(){
		SDKInterfaces.doSdkQuit(); 
	}
	
	/**
	 * sdk退出确认
	 */
	public static void sdkQuitConfirm() {
		// Double-press exit: a press more than 3000 ms after the previous one shows a tip, and a
		// press within 3000 ms quits. The first press always tips because s_lastQuitTime starts at
		// 0. E.g. presses at 10000 and 12500 ms differ by 2500, so the second one quits.
		long nowQuitTime = DateTimeUtils.getCurrentTimeMs();
		if ((nowQuitTime - s_lastQuitTime) > 3000) {
			SystemCommon.showTips("再按一次退出游戏");
		} else {
			 sdkQuitResult();
		}

		// Updated on every press, so each press restarts the 3000 ms window.
		s_lastQuitTime = nowQuitTime;
	}
	
	/**
	 * 游戏退出操作  eventmanage
	 */
	public static void sdkQuitResult(){
		// Game-side exit listeners and the native PLATFORM_EXIT call both run before
		// SystemCommon.exit is called.
		EventGameExit event = new EventGameExit();
		EventManager.getInstance().onTouchEvent(event);
		
	    EventCallJniToC jniEvent =  new EventCallJniToC();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        jniEvent.Code = GameParamUtils.PLATFORM_EXIT;
        jniEvent.CodeParams = paramMap;
        EventManager.getInstance().onTouchEvent(jniEvent);	
        SystemCommon.exit();
        return;
	}
	
	/**
	 * 执行支付
	 * @param info
	 */
    public static void doSDKpay(HashMap<String, String> info ) {
    	// The pay request event is published right after the SDK call with the same info map,
    	// whatever the outcome; success is reported separately through sdkPayResult.
    	SDKInterfaces.doSDKpay(info);
    	EventSdkPayRequest event = new EventSdkPayRequest();
    	event.info = info;
    	EventManager.getInstance().onTouchEvent(event);
    }
    
    /**
     * 处理支付成功结果
     */
	public static void sdkPayResult() {
    	// Success is published twice: once as EventSdkPaySuccess and once as PLATFORM_EVENT_PAY_OK
    	// with an empty map for the native side.
    	EventSdkPaySuccess event = new EventSdkPaySuccess();
    	EventManager.getInstance().onTouchEvent(event);
	    EventCallJniToC jniEvent =  new EventCallJniToC();
	    HashMap<String, String> paramMap = new HashMap<String, String>();
	    jniEvent.Code = GameParamUtils.PLATFORM_EVENT_PAY_OK;
	    jniEvent.CodeParams = paramMap;
	    EventManager.getInstance().onTouchEvent(jniEvent);
	}
    
    /**
     * 选服
     * @param info
     */
    public static void selectServer ( HashMap<String, String> info) {
    	
    }
    
    
	///  系统接口---------------------------------------------　

	
	//activity 生命周期
    public static void onCreate( ) {
    	// Passes straight through to SDKInterfaces, as do the other lifecycle and intent methods
    	// below.
    	SDKInterfaces.onCreate();
    }
    public static void onStart( ) {
    	SDKInterfaces.onStart();
    }
    public static void onRestart( ) {
    	SDKInterfaces.onRestart();
    }
    public static void onPause( ) {
    	SDKInterfaces.onPause();
    }
    public static void onResume( ) {
    	SDKInterfaces.onResume();
    }
    public static void onStop( ) {
    	SDKInterfaces.onStop();
    }
    public static void onDestroy( ) {
    	SDKInterfaces.onDestroy();
    }
    
    public static void onNewIntent(Intent intent) {
        SDKInterfaces.onNewIntent(intent);
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKInterfaces.onActivityResult(requestCode, resultCode, data);
    }
}
