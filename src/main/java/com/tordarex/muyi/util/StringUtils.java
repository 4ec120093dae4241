/*
 * Null-safe emptiness checks, where null and "" both count as empty and " " does not.
 */
package com.tordarex.muyi.util;

/**
 * 字符串工具
 */
public final class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
