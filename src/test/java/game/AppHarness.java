package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/**
 * Test helper: the platform server stand-in on the port of Check_PlatformURL, the lines that reach the
 * native game, waiting on the main looper, and resetting the app's static state between tests (the JVM,
 * and so every singleton, outlives one Robolectric test).
 */
public class AppHarness {
    private static final PrintStream realOut = System.out;
    private static final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    public static PlatformServer startServer(File dataDir) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(game.legend.R.string.Check_PlatformURL);
        PlatformServer server = new PlatformServer(URI.create(url).getPort(), dataDir);
        server.start();
        return server;
    }

    /** From now on, what the native game prints is also kept for jniLines(). */
    public static void captureJni() {
        captured.reset();
        System.setOut(new PrintStream(new TeeStream(), true));
    }

    /** The calls that reached the native game, as "callJni <code> <params>". */
    public static List<String> jniLines() {
        List<String> lines = new ArrayList<>();
        for (String line : captured.toString().split("\n")) {
            if (line.startsWith("callJni ")) {
                lines.add(line.trim());
            }
        }
        return lines;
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

    public static void reset() throws Exception {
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
