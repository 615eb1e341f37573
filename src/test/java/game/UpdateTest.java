/*
 * Covers the APK update that MainActivity offers when the platform info names a version newer than
 * the installed 1.0.0. serveNewerApk serves that info with a download URL and registers free space
 * for the SD path. updateDialog launches MainActivity and checks the offer's text. The tests then
 * accept or decline the offer and check the download, the install intent, the progress views and
 * the removal of local game files. The last test pins down the comparison rule in
 * UpdateApkUtils.checkVersionString.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import tools.FileUtils;

/** The APK update, its download and the version rule. */
public class UpdateTest extends AppHarness {

    private File serveNewerApk(String apkUrl) throws Exception {
        File dir = serve("{\"status\":1,\"data\":{\"conf\":{\"android_info\":{\"apkversion_name\":\"1.0.1\","
                + "\"apkversion_url\":\"" + apkUrl + "\"}}}}");
        // Registers ample free space so the size check passes. notEnoughSpaceShowsATip overrides
        // this with 100 blocks.
        ShadowStatFs.registerStats(FileUtils.getInstance().getSDPath(), 100000, 100000, 100000);
        return dir;
    }

    private AlertDialog updateDialog() throws Exception {
        launch(MainActivity.class);
        AlertDialog dialog = waitForDialog();
        assertEquals("当前游戏检测到新的版本\n最新版本号:1.0.1", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void newerApkIsDownloadedInPartsAndInstalled() throws Exception {
        File dir = serveNewerApk(url("Legend.apk"));
        // 300001 random bytes from seed 7 make a repeatable file. The installed copy is compared
        // byte for byte, and the bar's max, its progress and the "300001/300001" text all equal
        // that length.
        byte[] apk = new byte[300001];
        new Random(7).nextBytes(apk);
        Files.write(new File(dir, "Legend.apk").toPath(), apk);
        MainActivity main = launch(MainActivity.class);
        File files = main.getFilesDir();
        // A library, a version file and a chunk directory are created in the files dir so the test
        // can check that the update removes them.
        new File(files, "lib").mkdirs();
        Files.write(new File(files, "lib/libgame.so").toPath(), new byte[1]);
        Files.write(new File(files, "version.txt").toPath(), new byte[1]);
        new File(files, "chunk_001/res").mkdirs();

        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted();

        // The download is saved under the app folder on the SD path as the package name joined
        // with version code 1, giving game.legend_1.apk.
        File local = new File(FileUtils.getInstance().getSDPath() + "/Legend/game.legend_1.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(local.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
        int id = main.getResources().getIdentifier("download_progress", "id", main.getPackageName());
        ProgressBar bar = main.findViewById(id);
        // The progress bar's parent is checked to be visible as well, since the bar only shows
        // when its container does.
        assertEquals(apk.length, bar.getMax());
        assertEquals(apk.length, bar.getProgress());
        id = main.getResources().getIdentifier("download_message", "id", main.getPackageName());
        assertEquals("300001/300001", ((TextView) main.findViewById(id)).getText().toString());
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        assertFalse(new File(files, "lib/libgame.so").exists());
        assertFalse(new File(files, "chunk_001").exists());
        assertFalse(new File(files, "version.txt").exists());
    }

    @Test
    public void laterExits() throws Exception {
        serveNewerApk(url("Legend.apk"));
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void notEnoughSpaceShowsATip() throws Exception {
        File dir = serveNewerApk(url("Legend.apk"));
        // A 3 MiB file against 100 free blocks fails the space check, and the tip reports the size
        // as 3M.
        Files.write(new File(dir, "Legend.apk").toPath(), new byte[3 * 1024 * 1024]);
        ShadowStatFs.registerStats(FileUtils.getInstance().getSDPath(), 100, 100, 100);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dialogMessage().startsWith("下载文件大小为3M,当前sd卡空间不足"));
    }

    @Test
    public void networkFailureShowsATip() throws Exception {
        File dir = serveNewerApk(url("missing.apk"));
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dialogMessage().startsWith("当前网络异常"));
        // once that download has ended, the platform info comes again and the update is asked for again
        nextStarted();
        joinUpdate();
        // Once missing.apk exists, restarting PlatformInfoUtils makes the same URL succeed. The
        // second offer then downloads the 1000-byte file.
        Files.write(new File(dir, "missing.apk").toPath(), new byte[1000]);
        PlatformInfoUtils.getInstance().start();
        idleUntil(() -> dialogMessage().startsWith("当前游戏检测到新的版本"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1000, new File(nextStarted().getData().getPath()).length());
    }

    @Test
    public void aDownloadOfTheServerVersionIsOfferedForInstall() throws Exception {
        serveNewerApk(url("Legend.apk"));
        String path = FileUtils.getInstance().getSDPath() + "/Legend/game.legend_1.apk";
        PackageInfo downloaded = new PackageInfo();
        downloaded.packageName = "game.legend";
        downloaded.versionName = "1.0.1";
        // The package manager reports an archive at the expected download path with version 1.0.1.
        // The dialog therefore offers to install it, and the positive button opens that path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(path, downloaded);
        launch(MainActivity.class);
        AlertDialog dialog = waitForDialog();
        assertEquals("最新安装文件已经下载\n版本号:1.0.1", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(path, nextStarted().getData().getPath());
    }

    @Test
    public void versionRule() {
        // The first argument is the local version and the second the remote one, and true means
        // the remote is newer. Parts are compared in order: 1.9.9 against 2.0 is decided by 1 < 2,
        // and 1.0 against 1.0.1 by the extra part. An empty or null local counts as older than
        // 1.0, while an empty remote is not newer than 1.0.
        assertTrue(UpdateApkUtils.checkVersionString("1.0.0", "1.0.1"));
        assertTrue(UpdateApkUtils.checkVersionString("1.9.9", "2.0"));
        assertTrue(UpdateApkUtils.checkVersionString("1.0", "1.0.1"));
        assertTrue(UpdateApkUtils.checkVersionString("", "1.0"));
        assertFalse(UpdateApkUtils.checkVersionString("1.0.0", "1.0.0"));
        assertFalse(UpdateApkUtils.checkVersionString("1.2.0", "1.1.9"));
        assertFalse(UpdateApkUtils.checkVersionString("1.0.1", "1.0"));
        assertFalse(UpdateApkUtils.checkVersionString("1.0", ""));
        assertTrue(UpdateApkUtils.checkVersionString(null, "1.0"));
    }
}
