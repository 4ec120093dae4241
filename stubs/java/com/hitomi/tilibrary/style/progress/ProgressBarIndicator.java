/*
 * Stand-in for the Transferee image viewer's ProgressBarIndicator (com.hitomi.tilibrary), which no
 * registry here serves: a spinner over a page until its image has loaded.
 */
package com.hitomi.tilibrary.style.progress;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressBarIndicator {
    public View attach(FrameLayout page) {
        ProgressBar progressBar = new ProgressBar(page.getContext());
        page.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return progressBar;
    }
}
