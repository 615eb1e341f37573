/*
 * Lazily created singleton for the external-storage path, its free space and recursive deletion.
 * The Context overload of getInstance ignores its argument and returns the same instance.
 */
package tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {
    private static FileUtils ourInstance = null;

    public static FileUtils getInstance(Context context) {
        return getInstance();
    }

    public static FileUtils getInstance() {
        if (ourInstance == null) {
            ourInstance = new FileUtils();
        }
        return ourInstance;
    }

    private FileUtils() {
    }

    /**
     * 外部存储目录
     */
    public String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 外部存储可用空间(字节)
     */
    public static long getAvailableStore() {
        StatFs statFs = new StatFs(getInstance().getSDPath());
        // getAvailableBytes counts the bytes available to the app on the volume that holds that
        // path.
        return statFs.getAvailableBytes();
    }

    /**
     * 删除文件或整个目录
     */
    public static void delFile(File file) {
        // Children go first because File.delete removes only empty directories. listFiles gives
        // null on an I/O error; then only the final delete is tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFile(child);
                }
            }
        }
        file.delete();
    }
}
