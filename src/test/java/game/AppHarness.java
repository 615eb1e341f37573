package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/**
 * Base of the tests: the platform server stand-in on the port of Check_PlatformURL, the lines that
 * reach the native game, launching activities as the host does, waiting on the main looper, and
 * resetting the app's static state after each test (the JVM, and so every singleton, outlives a test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    private static final PrintStream realOut = System.out;
    private static final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PlatformServer server;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void captureJni() {
        captured.reset();
        System.setOut(new PrintStream(new TeeStream(), true, StandardCharsets.UTF_8));
    }

    /** Serves dataDir on the port of Check_PlatformURL until the test ends. */
    public void serve(File dataDir) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(game.legend.R.string.Check_PlatformURL);
        server = new PlatformServer(URI.create(url).getPort(), dataDir);
        server.start();
    }

    /** Serves a copy of stubs/data whose platform.json is the given text. */
    public File serve(String platformJson) throws Exception {
        File dir = temp.newFolder();
        Files.copy(new File("stubs/data/serverlist.json").toPath(), new File(dir, "serverlist.json").toPath());
        Files.write(new File(dir, "platform.json").toPath(), platformJson.getBytes(StandardCharsets.UTF_8));
        serve(dir);
        return dir;
    }

    /** The URL of a file of the platform server stand-in. */
    public static String url(String name) {
        return RuntimeEnvironment.getApplication().getString(game.legend.R.string.Check_PlatformURL)
                .replace("platform.json", name);
    }

    /** The calls that reached the native game, as "callJni <code> <params>". */
    public static List<String> jniLines() {
        List<String> lines = new ArrayList<>();
        synchronized (captured) {
            for (String line : new String(captured.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("callJni ")) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    /** Waits for the count-th call to reach the native game, and returns the latest. */
    public static String waitForJni(int count) throws InterruptedException {
        idleUntil(() -> jniLines().size() >= count);
        List<String> lines = jniLines();
        return lines.get(lines.size() - 1);
    }

    /** Runs the main looper, as the device would, at least once and until done holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (!done.getAsBoolean());
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits for the app to start an activity, and returns its intent. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The startup screen, then the game screen it opens, with the SDK initialised. */
    public static GameActivity startGame() throws InterruptedException {
        launch(MainActivity.class);
        org.junit.Assert.assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        GameActivity game = launch(GameActivity.class);
        idleUntil(SDKUtils::isSdkInit);
        return game;
    }

    public static AlertDialog waitForDialog() throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest dialog, or "". */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static String waitForTip() throws InterruptedException {
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The threads of the app's HTTP requests. */
    public static ThreadPoolExecutor requests() throws Exception {
        Field client = tools.WebHttp.class.getDeclaredField("client");
        Field pool = AsyncHttpClient.class.getDeclaredField("threadPool");
        client.setAccessible(true);
        pool.setAccessible(true);
        return (ThreadPoolExecutor) pool.get(client.get(null));
    }

    /** Waits for a started APK update's thread to end. */
    public static void joinUpdate() throws Exception {
        Field update = UpdateApkUtils.class.getDeclaredField("ourInstance");
        update.setAccessible(true);
        if (update.get(null) != null) {
            Field thread = UpdateApkUtils.class.getDeclaredField("thread");
            thread.setAccessible(true);
            ((Thread) thread.get(update.get(null))).join(10000);
        }
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @After
    public void reset() throws Exception {
        // a request still in flight would answer into the next test, once the state below is cleared
        ThreadPoolExecutor requests = requests();
        idleUntil(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        stopServer();
        // an update left running would start its installer in the next test
        joinUpdate();
        System.setOut(realOut);
        Class<?>[] classes = {JniUtils.class, PlatformInfoUtils.class, SDKUtils.class, UpdateApkUtils.class,
                GameOtherTools.class, MainActivity.class, GameParamUtils.class, RecordUtils.class,
                sdkinfo.SDKInterfaces.class, tools.SystemCommon.class, tools.SystemDialog.class,
                tools.DeviceUtils.class, com.quicksdk.Extend.class, com.quicksdk.QuickSDK.class,
                com.quicksdk.Payment.class, com.tendcloud.tenddata.TDGAAccount.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == String.class ? "" : t == boolean.class ? (Object) false
                            : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
                }
            }
        }
        Field listeners = manager.EventManager.class.getDeclaredField("listenersMap");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(manager.EventManager.getInstance())).clear();
    }

    private static class TeeStream extends java.io.OutputStream {
        @Override
        public void write(int b) {
            realOut.write(b);
            synchronized (captured) {
                captured.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            realOut.write(b, off, len);
            synchronized (captured) {
                captured.write(b, off, len);
            }
        }
    }
}
