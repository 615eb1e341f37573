/*
 * Connects game events to third-party crash reporting, analytics and push libraries. One instance
 * keeps the latest activity in a static field, refreshed on every getInstance call, and
 * GameActivity drives it through onCreate, onResume, onPause and onDestroy. onCreate starts Testin
 * and TalkingData with the channel SPID, starts JPush and registers a broadcast receiver; the
 * talkingInit flag gates every later TalkingData call. Listeners turn login, enter-game and pay
 * events into TalkingData account and charge records, and a pay request's order id is kept in a
 * static field until the pay-success event.
 */
package game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.testin.agent.TestinAgent;

import game.event.EventSdkEnterGame;
import game.event.EventSdkLoginSuccess;
import game.event.EventSdkPayRequest;
import game.event.EventSdkPaySuccess;

import jpush.JpushUtil;

import manager.BaseEvent;
import manager.BaseFunction;
import manager.BaseListener;

import tools.DLog;
import tools.DeviceUtils;
import tools.DynamicCast;
import tools.SystemCommon;
import tools.UrlUtils;

/**
 * 第三方统计与推送工具类
 *
 */
public class GameOtherTools extends BaseFunction {
	private static final String TagID = "SystemCommon";
	private static GameOtherTools ourInstance;

	private final String TAG = "Legend";

	private static Activity s_AppContext = null;
	
	/**
	 * Order id of the latest pay request; the success listener reports this id because it reads
	 * none from its own event.
	 */
	private static String payOrderID = "";
	
	/**
	 * Set in onCreate right after TalkingDataGA.init; until then, resume, pause and every listener
	 * skip TalkingData.
	 */
	private boolean talkingInit = false;

	private GameOtherTools() {
	}

	private GameOtherTools(Activity context) {
		s_AppContext = context;
	}

	/**
	 * The first call builds the instance; later calls only swap in the given activity, so the
	 * static context always tracks the most recent caller.
	 */
	public static GameOtherTools getInstance(Activity context) {
		if (ourInstance == null) {
			ourInstance = new GameOtherTools(context);
			DLog.i(TagID, "GameOtherTools Init End");
		} else {
			s_AppContext = context;
		}
		return ourInstance;
	}

	@Override
	public void initEvent() {
		registerEvent(EventSdkLoginSuccess.TagID, new CallLoginResultListener());
		registerEvent(EventSdkPaySuccess.TagID, new CallPayResultListener());
		registerEvent(EventSdkEnterGame.TagID, new CallEnterGameListener());
		registerEvent(EventSdkPayRequest.TagID, new CallPayRequestListener());
	}

	public void init() {

	}

	public void onCreate() {
		if (s_AppContext == null) {
			// With no activity nothing is initialised, so talkingInit stays false and no receiver
			// is registered.
			DLog.eTips(TAG, "Content is null");
		} else {
			// testin
			String strTestInAppID = SystemCommon.getString("TestInAppKey");
			String strChannelID = GameParamUtils.getSPID();
			TestinAgent.init(s_AppContext, strTestInAppID, strChannelID);
			// talkingdata
			String strSpid =  GameParamUtils.getSPID();
			String talkID = SystemCommon.getString("talk_data_appId");
			TalkingDataGA.init(s_AppContext, talkID, strSpid);   
			talkingInit = true;
			
			//JPush
			JPushInterface.init(s_AppContext.getApplicationContext());
			registerMessageReceiver();
		}
	}

	public void onStart() {

	}

	public void onRestart() {

	}

	public void onStop() {

	}

	/**
	 * True between onResume and onPause, and readable from anywhere through this static field.
	 */
	public static boolean isForeground = false;
	
	public void onResume() {
		isForeground = true;
		if (s_AppContext != null){
			JPushInterface.onResume(s_AppContext);  
			if (talkingInit){
				TalkingDataGA.onResume(s_AppContext);
			}
		}
	}

	public void onPause() {
		isForeground = false;
		if (s_AppContext != null){
			JPushInterface.onPause(s_AppContext);
			if (talkingInit){
				TalkingDataGA.onPause(s_AppContext);
			}
		}
	}

	protected void onDestroy() {
		// Expects onCreate to have registered mMessageReceiver on this same activity context.
		s_AppContext.unregisterReceiver(mMessageReceiver);
	}

	class CallEnterGameListener extends BaseListener {

		@Override
		public String getTagID() {
			return "CallEnterGameListener";
		}

		@Override
		public void doEvent(BaseEvent baseEvent) {
			EventSdkEnterGame event = DynamicCast.DynamicCastClass(baseEvent, EventSdkEnterGame.class);
			if (event != null) {
				if (talkingInit){
					TDGAAccount.a.setGameServer(event.serverId);
				}
			}
		}
	}

	class CallLoginResultListener extends BaseListener {

		@Override
		public String getTagID() {
			return "CallLoginResultListener";
		}

		@Override
		public void doEvent(BaseEvent baseEvent) {
			EventSdkLoginSuccess event = DynamicCast.DynamicCastClass(baseEvent, EventSdkLoginSuccess.class);
			if (event != null) {
				if (talkingInit){
					TDGAAccount.setAccount(event.strUserID);
					TDGAAccount.a.setAccountName(event.strUserName);
				}
			}
		}
	}

	class CallPayRequestListener extends BaseListener {

		@Override
		public String getTagID() {
			return "CallPayRequestListener";
		}

		@Override
		public void doEvent(BaseEvent baseEvent) {
			EventSdkPayRequest event = DynamicCast.DynamicCastClass(baseEvent, EventSdkPayRequest.class);
			if (event != null) {
				if (talkingInit && event.info != null){
					String money;
					// A missing or non-numeric amount falls back to "1". For example, money "6"
					// gives money_int 6, yb 600 and the description "6RMB".
					if (event.info.get("money") == null){
						money = "1";
					}else{
						money = event.info.get("money");
					}
					if (!UrlUtils.checkNumber(money)){
						money = "1";
					}
					int money_int = Integer.parseInt(money);
					int yb = money_int * 100;
					String orderid = event.info.get("orderid");
					String des = money + "RMB";
					payOrderID = orderid;
					TDGAVirtualCurrency.onChargeRequest(orderid, des, money_int, "CNY", yb, "AliPay");
				}
			}
		}

	}

	class CallPayResultListener extends BaseListener {

		@Override
		public String getTagID() {
			return "CallPayResultListener";
		}

		@Override
		public void doEvent(BaseEvent baseEvent) {
			EventSdkPaySuccess event = DynamicCast.DynamicCastClass(baseEvent, EventSdkPaySuccess.class);
			if (event != null) {
				if (talkingInit){
					// Uses the stored payOrderID, so a success with no earlier request in this
					// process sends the initial empty id.
					TDGAVirtualCurrency.onChargeSuccess(payOrderID);
				}
			}
		}

	}
	
	//for jpush
	public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    
  //for jpush
    private MessageReceiver mMessageReceiver;
    /**
     * Prefixing the package name keeps the action unique to this app.
     */
    public static final String MESSAGE_RECEIVED_ACTION = DeviceUtils.packName + ".MESSAGE_RECEIVED_ACTION";
    
    public void registerMessageReceiver() {
    	mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver first for ordered broadcasts of the action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        s_AppContext.registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent){
    		// Ignores any intent with a different action; extras are appended only when
    		// JpushUtil.isEmpty reports content.
    		if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!JpushUtil.isEmpty(extras)){
              	  showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
    		}
    	}
    }
}
