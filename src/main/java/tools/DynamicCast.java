package tools;

/**
 * A null object, or one of another type, gives null instead of a ClassCastException.
 */
public class DynamicCast {

    /**
     * 对象是T时转换为T，否则为null
     */
    public static <T> T DynamicCastClass(Object object, Class<T> clazz) {
        if (clazz.isInstance(object)) {
            return clazz.cast(object);
        }
        return null;
    }
}
