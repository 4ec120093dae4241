/*
 * Makes the status bar transparent and lets the activity's content draw underneath it.
 */
package com.tordarex.muyi.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public final class StatusBarUtils {
    /**
     * 内容铺到状态栏下面，状态栏透明
     */
    public static void setStatusBarLayoutStyle(Activity activity) {
        // The translucent flag is cleared and the bar-background flag is added so that
        // setStatusBarColor takes effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN puts the content under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed while bars change.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
