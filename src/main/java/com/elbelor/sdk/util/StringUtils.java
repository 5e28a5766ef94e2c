package com.elbelor.sdk.util;

/**
 * Null-safe string checks: null counts as empty, and two nulls are the same.
 */
public final class StringUtils {

    public static boolean isEmpty(String s) {
        // Null and "" are both empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isSame(String a, String b) {
        // isSame(null, "") is false: here null and empty differ, unlike in isEmpty.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isDifferent(String a, String b) {
        return !isSame(a, b);
    }
}
