/*
 * Shows a toast, with the short duration unless another duration is given.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public final class ToastUtils {
    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
