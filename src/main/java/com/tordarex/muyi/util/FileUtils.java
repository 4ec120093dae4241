/*
 * Turns a byte count into a short readable size using B, KB, MB or GB with powers of 1024.
 */
package com.tordarex.muyi.util;

import java.text.DecimalFormat;

/**
 * 文件工具
 */
public final class FileUtils {
    /**
     * 字节数转为可读的大小，如 1536 → 1.5KB
     */
    public static String formatFileSize(long size) {
        // Up to two decimals with trailing zeros dropped: 1536 gives 1.5KB and 1048576 gives 1MB.
        DecimalFormat format = new DecimalFormat("#.##");
        // Zero and negative counts are returned in bytes, for example 0B.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
