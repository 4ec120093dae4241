/*
 * Stand-in for KProgressHUD (com.kaopiz.kprogresshud), which no registry here serves: a dialog
 * with a spinner, or a given custom view, above a label.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    /**
     * Stays null until setStyle or setCustomView is called, so show then has no spinner, unlike
     * KProgressHUD, which spins by default.
     */
    private View indicator;
    private String label;
    private int width;
    private int height;
    private boolean cancellable;
    private float dimAmount;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        indicator = new ProgressBar(context);
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        indicator = view;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /**
     * The speed is ignored in this stub, while KProgressHUD scales its spinner's animation by it.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (dialog != null) {
            dialog.dismiss();
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xCC000000);
        layout.setMinimumWidth((int) (width * density));
        layout.setMinimumHeight((int) (height * density));
        if (indicator != null) {
            if (indicator.getParent() != null) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
            layout.addView(indicator);
        }
        TextView labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setText(label);
        layout.addView(labelView);

        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(cancellable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(dimAmount);
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
