/*
 * Tests whether a string is null, or holds only characters that String.trim strips.
 */
package jpush;

public class JpushUtil {

    /**
     * null或空白字符串
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
