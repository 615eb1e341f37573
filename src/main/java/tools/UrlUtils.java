/*
 * Helpers for checking an integer string and for reading a remote file's length with a HEAD
 * request.
 */
package tools;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlUtils {
    private static final String TAG = "Legend";

    /**
     * 是否是Integer.parseInt能解析的整数
     */
    public static boolean checkNumber(String str) {
        try {
            // Null, blank, decimal and out-of-range input, such as "2147483648", all throw
            // NumberFormatException and give false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 服务器上文件的大小(字节)，失败时为0
     */
    public static long getUrlSize(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            // HEAD asks only for headers, so the body is never transferred; a missing
            // Content-Length gives -1, which is returned as 0.
            conn.setRequestMethod("HEAD");
            long size = conn.getContentLengthLong();
            return size < 0 ? 0 : size;
        } catch (Exception e) {
            ExceptionSystem.processException(TAG, e);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
