/*
 * Covers startup from application start to the game screen. SplashActivity hands over to
 * MainActivity, which checks the network, fetches the platform info from the server passed to
 * serve, and then starts GameActivity. Failures end in a dialog or a tip. PlatformInfoUtils keeps
 * the parsed info in a map that the later assertions read. The last test calls parseVersionInfo
 * directly on hand-built JSON to pin down which version-matched entries are kept.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.quicksdk.Extend;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import tools.DeviceUtils;
import tools.SystemCommon;

/** App start, splash, startup screen, SDK-first startup; the platform info's rules. */
public class StartupTest extends AppHarness {

    @Test
    public void appStartSetsUpTheParts() {
        // Application start alone, before any activity runs, already provides the package name,
        // the app name string, the version and the logged init for the package.
        assertEquals("game.legend", DeviceUtils.getPackName());
        assertEquals("Legend", SystemCommon.getString("app_name"));
        assertEquals("1.0.0", GameParamUtils.getVersionName());
        assertTrue(logged("JPush", "init game.legend"));
    }

    @Test
    public void splashOpensTheStartupScreen() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        // The splash starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startupFetchesThePlatformInfoAndOpensTheGame() throws Exception {
        serve(new File("stubs/data"));
        launch(MainActivity.class);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Keys come back without their android_ prefix, so android_quiet_update is read as
        // quiet_update.
        HashMap<String, String> platform = PlatformInfoUtils.getInstance().getPlatformMap();
        assertEquals("game.legend", platform.get("pack_name"));
        assertEquals("tel", platform.get("data_main_line"));
        // the channel's android_channel_info (spid 1001) overrides android_info
        assertEquals("1", platform.get("quiet_update"));

        // an answer that waits for the main thread while a garbage collection runs still arrives
        long answered = requests().getCompletedTaskCount();
        // Notes the completed request count, starts a second fetch and polls up to 1000 times at
        // 10 ms for it to complete. It then forces a collection before checking that GameActivity
        // is started again.
        PlatformInfoUtils.getInstance().getPlatformInfo();
        for (int i = 0; i < 1000 && requests().getCompletedTaskCount() == answered; i++) {
            Thread.sleep(10);
        }
        System.gc();
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void sdkFirstStartupWaitsForInit() throws Exception {
        serve(new File("stubs/data"));
        // With IsChanelUC set to "TRUE", the init-complete line must be logged before the line
        // that starts the platform fetch.
        Extend.getInstance().setConfig("extras.IsChanelUC", "TRUE");
        launch(MainActivity.class);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        List<String> log = ShadowLog.getLogsForTag("Legend").stream().map(item -> item.msg).collect(Collectors.toList());
        assertTrue(log.indexOf("SDK初始化完成") >= 0);
        assertTrue(log.indexOf("SDK初始化完成") < log.indexOf("开始获取平台信息"));
    }

    @Test
    public void noNetworkAsksToRetryOrCancel() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, MainActivity shows a retry-or-cancel dialog, and cancel kills
        // the process.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(MainActivity.class);
        android.app.AlertDialog dialog = waitForDialog();
        assertEquals("当前网络不可用，请连接网络后重试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void startupErrorsShowADialogThenExit() throws Exception {
        // no platform server: the request fails
        launch(MainActivity.class);
        android.app.AlertDialog dialog = waitForDialog();
        assertEquals("获取平台信息失败，请检查网络或联系GM", shadowOf(dialog).getMessage().toString());
        // The process stays alive while the dialog is open and is killed only after the positive
        // button.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));

        // an empty spid: no request
        Extend.getInstance().setConfig("extras.spid", "");
        launch(MainActivity.class);
        assertEquals("平台信息地址错误，请联系GM", shadowOf(waitForDialog()).getMessage().toString());
    }

    @Test
    public void badPlatformDataShowsATip() throws Exception {
        // A response with status 0 and no data shows the parse-error tip and leaves the platform
        // map empty.
        serve("{\"status\":0}");
        launch(MainActivity.class);
        assertEquals("平台信息解析错误,请联系客服", waitForTip());
        assertTrue(PlatformInfoUtils.getInstance().getPlatformMap().isEmpty());
    }

    @Test
    public void platformInfoPicksTheEntriesOfTheLocalVersion() throws Exception {
        // Entries are matched to the local version 1.0.0. The matching apk_version gives
        // conf_cocos2d_version "1.0.0|5", and the matching chunkres_url_array entry gives "new" in
        // place of the base value. Channel 2002 is not the default spid 1001, so its quiet_update
        // of "2" is ignored and android_info's "0" stays.
        String info = "{\"android_chunkres_url\":\"base\",\"android_cocos2d_version\":\"x\",\"android_quiet_update\":\"0\","
                + "\"client_version\":[{\"apk_version\":\"0.9.0\",\"version\":\"7\"},{\"apk_version\":\"1.0.0\",\"version\":\"5\"}],"
                + "\"chunkres_url_array\":[{\"version\":\"0.9.0\",\"url\":\"old\"},{\"version\":\"1.0.0\",\"url\":\"new\"}]}";
        JSONObject json = new JSONObject("{\"status\":1,\"data\":{\"conf\":{\"android_info\":" + info
                + ",\"2002\":{\"android_channel_info\":{\"android_quiet_update\":\"2\"}}}}}");
        assertTrue(PlatformInfoUtils.getInstance().parseVersionInfo(json));
        HashMap<String, String> platform = PlatformInfoUtils.getInstance().getPlatformMap();
        assertEquals("1.0.0|5", platform.get("conf_cocos2d_version"));
        assertEquals("new", platform.get("chunkres_url"));
        // another channel's info is not taken
        assertEquals("0", platform.get("quiet_update"));
        // A conf without android_info makes parseVersionInfo return false.
        assertFalse(PlatformInfoUtils.getInstance().parseVersionInfo(new JSONObject("{\"status\":1,\"data\":{\"conf\":{}}}")));
    }
}
