/*
 * Looks up a string resource through the context held by AppUtils.
 */
package com.tordarex.muyi.util;

/**
 * 资源工具
 */
public final class ResUtils {
    public static String getString(int resId) {
        return AppUtils.getContext().getString(resId);
    }
}
