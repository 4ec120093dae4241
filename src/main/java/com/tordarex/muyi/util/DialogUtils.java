/*
 * Manages one shared KProgressHUD that serves both the spinner from showLoading and the text-only
 * message from showMessage, so showing one replaces whatever the other was displaying. The HUD is
 * created lazily for the activity passed at that moment and kept until hideLoading dismisses it
 * and clears the field, or until that activity is destroyed. The next show call then builds a
 * fresh HUD for its own activity.
 */
package com.tordarex.muyi.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tordarex.muyi.R;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 弹出对话框工具
 */
public final class DialogUtils {
    /**
     * Loading加载框
     */
    private static KProgressHUD LOADING_DAILOG;
    private static Activity LOADING_ACTIVITY;

    /**
     * 定时隐藏消息，再次显示时取消
     */
    private static final Handler HIDE_HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable HIDE_TASK = new Runnable() {
        public void run() {
            hideLoading();
        }
    };

    /**
     * Only the first show after a hide, or after the HUD's activity is destroyed, creates the HUD.
     * A later show from another live activity reuses the HUD built for the earlier activity until
     * hideLoading runs. A pending timed hide of a message is cancelled.
     */
    private static void prepareHud(Activity activity) {
        HIDE_HANDLER.removeCallbacks(HIDE_TASK);
        if (LOADING_DAILOG == null || LOADING_ACTIVITY.isDestroyed()) {
            LOADING_DAILOG = KProgressHUD.create(activity);
            LOADING_ACTIVITY = activity;
        }
    }

    /**
     * 显示正在加载的对话框
     *
     * @param activity 界面
     */
    public static void showLoading(Activity activity) {
        String message = ResUtils.getString(R.string.loading);
        showLoading(activity, message);
    }

    /**
     * 显示正在加载的对话框
     *
     * @param activity 界面
     * @param message  消息内容
     */
    public static void showLoading(Activity activity, String message) {
        prepareHud(activity);
        LOADING_DAILOG.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(message)
                .setSize(100, 110)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        LOADING_DAILOG.show();
    }

    /**
     * 显示消息
     *
     * @param activity 界面
     * @param message  消息内容
     */
    public static void showMessage(Activity activity, String message) {
        showMessage(activity, message, 0);
    }

    /**
     * 显示消息
     *
     * @param activity 界面
     * @param message  消息内容
     * @param duration 持续时长
     */
    public static void showMessage(Activity activity, String message, int duration) {
        prepareHud(activity);

        // A GONE custom view takes the place of the spinner, which leaves only the label visible.
        View customView = new View(activity);
        customView.setVisibility(View.GONE);
        LOADING_DAILOG.setCustomView(customView)
                .setLabel(message)
                .setSize(120, 70)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        LOADING_DAILOG.show();

        // duration is a delay in milliseconds for postDelayed. At 0 or below, which is what
        // showMessage(activity, message) passes, the message stays up until hideLoading or the
        // next show, which cancels the pending hide so that it cannot dismiss the new content.
        if (duration > 0) {
            HIDE_HANDLER.postDelayed(HIDE_TASK, duration);
        }
    }

    /**
     * 隐藏Loading框
     */
    public static void hideLoading() {
        // Does nothing when the HUD is absent or not showing. After a dismiss the field is set to
        // null, so the next show creates a new HUD.
        if (LOADING_DAILOG != null && LOADING_DAILOG.isShowing()) {
            LOADING_DAILOG.dismiss();
            LOADING_DAILOG = null;
        }
    }
}
