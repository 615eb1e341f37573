/*
 * Hosts the Cocos2d-x game: onCreate hands this activity to the helper singletons, loads the
 * native game library and then lets Cocos2dxActivity start, while each later lifecycle callback is
 * forwarded to the static SDKUtils hooks and to GameOtherTools. A game-exit event registered
 * through EventManager closes the activity. onNativeCrashed is a static entry that dumps logcat to
 * a file on external storage.
 */
package game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import game.event.EventGameExit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import manager.BaseEvent;
import manager.BaseListener;
import manager.EventManager;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdkinfo.SDKInterfaces;

import tools.DLog;
import tools.FileUtils;
import tools.SystemCommon;
import tools.SystemDialog;

public class GameActivity extends Cocos2dxActivity {
	private final String TAG = "Legend";

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DLog.i(TAG, "开始创建主游戏程序");
		// Keeps the screen awake while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initEvent();
		// The helper singletons get this activity before the native library loads and before
		// super.onCreate, so they already have it when the engine starts.
		PlatformInfoUtils.getInstance(this);
		GameOtherTools.getInstance(this).onCreate();
		SystemDialog.getInstance(this);
		SystemCommon.getInstance(this);
		SDKInterfaces.setParentActivity(this);
		SDKUtils.getInstance(this);
		SDKUtils.onCreate();
		// Must come before super.onCreate so the game library is already loaded when
		// Cocos2dxActivity's own startup runs.
		loadGameSo();
		super.onCreate(savedInstanceState);
		DLog.i(TAG, "创建主游戏程序创建成功");
		// SDK initialisation comes last, after the Cocos2dxActivity startup has finished.
		SDKUtils.getInstance(this).sdkInit();
	}
	
	public void registerEvent(String eventTag, BaseListener l){
		// Sets this activity as the listener's parent before registration, so its doEvent can
		// reach the activity.
		l.setParentObj(GameActivity.this);
		EventManager.getInstance().registerListener(eventTag, l);
	}
	
	public void onTouchEvent(BaseEvent ev){
		EventManager.getInstance().onTouchEvent(ev);
	}
	
	public void initEvent() {
		// Only the game-exit event is bound here, and its listener finishes the activity.
		registerEvent(EventGameExit.TagID, new CallGameExitListener());
	}
	
	// Prefer a downloaded libgame.so in the files dir, otherwise the bundled one
	private void loadGameSo(){
		// A copy at lib/libgame.so under the app's files dir wins over the packaged one;
		// System.load needs this absolute path, while loadLibrary("game") searches the APK's
		// native library directory.
		String sofilepath = getFilesDir().getAbsolutePath() + File.separator + "/lib/libgame.so";
		File so = new File(sofilepath);
		if (so.exists()) {
			Log.v("info","loading so from :" + getFilesDir().getAbsolutePath() + "/lib/libgame.so");
			System.load(getFilesDir().getAbsolutePath() + "/lib/libgame.so");
		}else{
			Log.v("info","loading so from : System.loadLibrary(\"game\")");
			System.loadLibrary("game");
		}
	}
	
	class CallGameExitListener extends BaseListener {
		
		@Override
		public String getTagID() {
			return "CallGameExitListener";
		}
		
		@Override
		public void doEvent(BaseEvent baseEvent) {
			GameActivity.this.finish();
		}
	}
	
	/**
	 * Runs logcat -d on the main buffer, which dumps the current log and exits. Its output is
	 * copied in 1 KB chunks to Legend/legend.log under the path FileUtils reports, replacing any
	 * earlier file. Failures are only printed and nothing is thrown to the caller.
	 */
	public static void onNativeCrashed(){
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			Process logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-b", "main", "-d"});
			in = logcatProcess.getInputStream();
			String threadfile = FileUtils.getInstance().getSDPath() + File.separator + "Legend" + File.separator + "legend.log";
			File file = new File(threadfile);
			fos = new FileOutputStream(file);  
	        byte[] buffer = new byte[1024];  
	        int size = 0;  
	        while((size = in.read(buffer))>0)
	        {  
	            fos.write(buffer, 0, size);  
	        }  
	        fos.flush();  
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();  
	    } catch (IOException e) {
	        e.printStackTrace();  
	    } finally {
	        try {
	            if (in != null) in.close();
	            if (fos != null) fos.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Called only to point GameOtherTools' static activity at this instance; the returned
		// object is not used.
		GameOtherTools.getInstance(this);
		SDKUtils.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		// In start, restart, stop, resume, pause and destroy, the SDK and GameOtherTools are
		// notified before the Cocos2dxActivity handler runs.
		SDKUtils.onStart();
		GameOtherTools.getInstance(this).onStart();
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		SDKUtils.onRestart();
		GameOtherTools.getInstance(this).onRestart();
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKUtils.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStop() {
		SDKUtils.onStop();
		GameOtherTools.getInstance(this).onStop();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		SDKUtils.onResume();
		GameOtherTools.getInstance(this).onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		SDKUtils.onPause();
		GameOtherTools.getInstance(this).onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		SDKUtils.onDestroy();
		GameOtherTools.getInstance(this).onDestroy();
		super.onDestroy();
	}
}
