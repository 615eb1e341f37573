/*
 * Splash screen that moves to MainActivity once the splash has stopped, using a Handler and an
 * optional 2000 ms Timer as a second gate. onSplashStop sets isSplashEnd and launches at once if
 * isTimeEnd is true. A WAIT_OK message handled by mHandler launches only when isSplashEnd is
 * already set. JPush is told about resume and pause.
 */
package game;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import java.util.Timer;
import java.util.TimerTask;

import manager.BaseEvent;
import manager.BaseListener;
import manager.EventManager;

import sdkinfo.BaseSplash;

/**
 * 进入游戏第一个加载
 */
public class SplashActivity  extends BaseSplash{
	private final String TAG = "Legend";
	 private Timer mTimer = null;
	 /**
	  * SPLASH完成
	  */
	 private final int WAIT_OK = 1;
	 /**
	  * 判断等待时间是否结束
	  */
	 private boolean isTimeEnd = true;
	 /**
	  * 判断闪屏是否结束
	  */
	 private boolean isSplashEnd = false;
	 
	 
	public void initEvent() {
		
	}
	/** 
	 * 注册监听函数，并保存在eventmanage中  现在写法，只能加载不能移除  不适合回调
	 * @param eventTag  监听的标志
	 * @param listener  回调
	 */
	public void registerEvent(String eventTag, BaseListener listener) {
	    // The parent is set before registering, so the listener holds this activity when events
	    // arrive.
	    listener.setParentObj(this);
		EventManager.getInstance().registerListener(eventTag, listener);
	}
	
	
    /** 
     * 统一处理事件入口
     * @param baseEvent 
     */
    public void onTouchEvent( BaseEvent baseEvent) {
    	EventManager.getInstance().onTouchEvent(baseEvent);
    }
    

	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}
	
	
	/**
	 * 必须在主线程中创建
	 */
	public void initHandle() {
         // The no-argument Handler binds to the current thread's Looper, so messages are handled
         // on the thread that ran this.
         if (mHandler == null) {
              mHandler = new Handler() {
                   @Override
                   public void handleMessage(Message msg) {
                        isTimeEnd = true;
                        // Any message marks the wait as over, but launching needs both WAIT_OK and
                        // a finished splash; otherwise onSplashStop launches later.
                        if (msg.what == WAIT_OK && isSplashEnd) {
                             Intent intent = new Intent();
                             intent.setClass(getBaseContext(), MainActivity.class);
                             startActivity(intent);
                             SplashActivity.this.finish();
                        }
                   }
             }; 
        }
	}

	private boolean autoTime() {
		// Schedules one WAIT_OK message 2000 ms ahead, or returns false without scheduling if a
		// timer already exists. mHandler must exist by then, since the task sends through it.
		if (mTimer == null) {
			mTimer = new Timer();
	        mTimer.schedule(new TimerTask() {
	          
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = WAIT_OK;
					mHandler.sendMessage(msg);
				}
	        }, 2000);
	        return true;
		}
		return false;
	}

	private Handler mHandler;
	
	@Override
	public void onSplashStop() {
		isSplashEnd = true;
		// Launches now if the wait has ended; since isTimeEnd starts true and nothing sets it
		// false, the first call launches directly.
		if (isTimeEnd) {
			Intent intent = new Intent();
            intent.setClass(getBaseContext(), MainActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
		}
	}

	 @Override
	 protected void onResume() {
	      super.onResume();
	     JPushInterface.onResume(this);
	 }
	
	 @Override
	 protected void onPause() {
	      super.onPause();
	      JPushInterface.onPause(this);
	  }
}
