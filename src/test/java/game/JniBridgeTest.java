/*
 * Robolectric tests that start GameActivity and MainActivity, then call JniUtils by method name
 * the way the native game does. They check the results through logs, dialogs, the clipboard and
 * the callJni lines that AppHarness captures from standard output. Some tests first serve
 * stubs/data, or a modified platform.json, through the harness server. Answers arrive on other
 * threads and through the main looper, so the tests wait with idleUntil or waitForJni instead of
 * asserting at once.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.WindowManager;

import game.event.EventCallJniToC;
import game.event.EventGameExit;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import manager.EventManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import tools.FileUtils;

/** The game screen and the calls of the native game through JniUtils. */
public class JniBridgeTest extends AppHarness {

    @Test
    public void gameScreenRunsTheSdkAndForwardsItsLifecycle() throws Exception {
        // Built through a controller instead of launch, so the test can later drive newIntent,
        // pause and stop on the same activity.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // The SDK initialises asynchronously, so the asserts below wait for it to finish first.
        idleUntil(SDKUtils::isSdkInit);
        // Masks the window flags to check that the game screen keeps the display on.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(logged("TalkingData", "init talkingdata-stand-in-id 1001"));
        assertTrue(logged("Testin", "init testin-stand-in-key 1001"));
        assertTrue(logged("JPush", "onResume GameActivity"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof GameOtherTools.MessageReceiver));
        // Each of these lifecycle calls should be forwarded to the SDKs, as the log lines checked
        // below record.
        controller.newIntent(new Intent("again"));
        game.onActivityResult(5, 6, null);
        controller.pause().stop();
        assertTrue(logged("QuickSDK", "onNewIntent Intent { act=again"));
        assertTrue(logged("QuickSDK", "onActivityResult 5 6"));
        assertTrue(logged("QuickSDK", "onStop GameActivity"));
        assertTrue(logged("TalkingData", "onPause GameActivity"));
        // Dispatching the exit event through EventManager must finish the activity, which
        // isFinishing reports right away.
        EventManager.getInstance().onTouchEvent(new EventGameExit());
        assertTrue(game.isFinishing());
    }

    @Test
    public void bridgeDispatchesByName() throws Exception {
        launch(GameActivity.class);
        // Unknown names, and known names called in the wrong parameter form, are logged as
        // failures rather than thrown; pt succeeds without parameters in another test, so the
        // failure here comes from the map form.
        JniUtils.callJava("noSuchMethod");
        JniUtils.callJavaByParam("pt", new HashMap<String, String>());
        assertTrue(logged("Legend", "C++ Call Java Method fail Method:noSuchMethod"));
        assertTrue(logged("Legend", "C++ Call Java Method fail Method:pt"));
        // The typed calls give defaults when the named method's type does not match: phoneModel is
        // a string, so callInt gives 0, and phoneNetType is an int, so callString gives "". The
        // value 2 is the mobile code of DeviceUtils.getNetType under Robolectric's default
        // network.
        assertEquals(2, JniUtils.callInt("phoneNetType"));
        assertEquals(0, JniUtils.callInt("phoneModel"));
        assertEquals(Build.MODEL, JniUtils.callString("phoneModel"));
        assertEquals("1.0.0", JniUtils.callString("GetVersion"));
        assertEquals("1001", JniUtils.callString("getSPID"));
        assertEquals("", JniUtils.callString("phoneNetType"));

        EventCallJniToC event = new EventCallJniToC();
        event.Code = 42;
        event.CodeParams = new HashMap<String, String>();
        event.CodeParams.put("k", "值");
        // The event reaches the native side as one line holding the code and then the map's
        // toString; the non-ASCII value checks that the UTF-8 capture keeps it intact.
        EventManager.getInstance().onTouchEvent(event);
        assertEquals("callJni 42 {k=值}", waitForJni(1));
    }

    @Test
    public void platformInfoIsAnsweredOnceTheSdkIsReady() throws Exception {
        serve(new File("stubs/data"));
        launch(MainActivity.class);
        nextStarted();
        // Asked before GameActivity exists, the request must wait: nothing reaches the native game
        // until the SDK is ready.
        JniUtils.callJava("pt");
        assertTrue(jniLines().isEmpty());
        launch(GameActivity.class);
        // The held request is answered once the game screen initialises the SDK, with code 1 and a
        // platform info map that includes the package name.
        assertTrue(waitForJni(1).startsWith("callJni 1 {"));
        assertTrue(jniLines().get(0).contains("pack_name=game.legend"));
        // A second request after startup is answered directly, again with code 1.
        JniUtils.callJava("pt");
        assertTrue(waitForJni(2).startsWith("callJni 1 {"));
        // checkupdate answers with code 11 and a map that names the Android driver type.
        JniUtils.callJava("checkupdate");
        String update = waitForJni(3);
        assertTrue(update.startsWith("callJni 11 {") && update.contains("driver_type=Android"));
    }

    @Test
    public void serverListComesFromTheChannelOnlyForTheLocalVersion() throws Exception {
        // A platform.json template whose android_spversion is filled in with String.format; its
        // channel server-list URL points at alt.json on the same test server.
        String conf = "{\"status\":1,\"data\":{\"conf\":{\"android_info\":{\"android_spversion\":\"%s\","
                + "\"android_spserverlisturl\":\"" + url("alt.json") + "\"}}}}";
        // 2.0.0 differs from the app's version 1.0.0, so the channel URL must be ignored and the
        // default serverlist.json used.
        File dir = serve(String.format(conf, "2.0.0"));
        Files.write(new File(dir, "alt.json").toPath(), "{\"status\":1,\"data\":\"alt\"}".getBytes());
        startGame();
        JniUtils.callJava("server");
        assertTrue(waitForJni(1).startsWith("callJni 3 {server_list_data=[{\"server_num\":\"1\""));
        // Reparsing with the matching version 1.0.0 switches later server requests to alt.json,
        // whose data field arrives unchanged as server_list_data.
        PlatformInfoUtils.getInstance().parseVersionInfo(new org.json.JSONObject(String.format(conf, "1.0.0")));
        JniUtils.callJava("server");
        assertEquals("callJni 3 {server_list_data=alt}", waitForJni(2));
    }

    @Test
    public void serverListErrorsReachTheGame() throws Exception {
        // Serves the unchanged platform.json, so the default server-list URL is used; the test
        // then breaks that URL's answer.
        File dir = serve(new String(Files.readAllBytes(new File("stubs/data/platform.json").toPath()), "UTF-8"));
        startGame();
        // Status 0 must reach the game as code 0 with key 6 and its message; once the server is
        // stopped, key 5 reports the network failure instead.
        Files.write(new File(dir, "serverlist.json").toPath(), "{\"status\":0}".getBytes());
        JniUtils.callJava("server");
        assertEquals("callJni 0 {6=解析json对象失败}", waitForJni(1));
        stopServer();
        JniUtils.callJava("server");
        assertEquals("callJni 0 {5=连接网络失败}", waitForJni(2));
    }

    @Test
    public void serverListWithoutAUrlShowsAnError() throws Exception {
        // Without serve, no platform info supplies a server-list URL, so the request ends in an
        // error dialog.
        launch(GameActivity.class);
        JniUtils.callJava("server");
        idleUntil(() -> dialogMessage().equals("服务器地址错误，请联系GM"));
    }

    @Test
    public void deviceInfo() throws Exception {
        String info = JniUtils.getAndroidPhoneInfo();
        // The string is the model followed by five ;-separated fields; the regex accepts any
        // digits in them, so only the shape is checked.
        assertTrue(info, info.matches(Build.MODEL + ";cpu\\*\\d+;\\d+/\\d+/\\d+MHz;\\d+M/\\d+M;\\d+/\\d+M\\(sd\\)"));
        String total = null;
        // Reads the host's /proc/meminfo, so the test needs a Linux host; MemTotal is in kB, so
        // 16384000 kB divided by 1024 gives 16000M.
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            if (line.startsWith("MemTotal:")) {
                total = Long.parseLong(line.split("\\s+")[1]) / 1024 + "M";
            }
        }
        assertEquals(total, JniUtils.getMems()[0]);
    }

    @Test
    public void recordingWritesIntoTheAppFolder() throws Exception {
        // Goes through JniUtils to RecordUtils, then reads the private recorder by reflection to
        // check its shadow state.
        String path = JniUtils.startRecording();
        Field field = RecordUtils.class.getDeclaredField("s_Recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(null));
        // The folder was built with a trailing slash, but File normalises it, so the parent
        // compares equal without one.
        assertEquals(FileUtils.getInstance().getSDPath() + "/Legend", new File(path).getParent());
        assertEquals(path, recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        JniUtils.stopRecording();
        // stopRecording must release the recorder, not just stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void copiesToTheClipboard() throws Exception {
        GameActivity game = launch(GameActivity.class);
        // The non-ASCII text checks that the clipboard returns the string unchanged.
        JniUtils.copyStr2Clipboard("邀请码 ABC123");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
