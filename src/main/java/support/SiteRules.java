package support;

import java.util.Objects;

/**
 * Null-safe equality and hashing for value keys.
 */
public final class SiteRules {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashOf(Object... values) {
        return Objects.hash(values);
    }
}
