/*
 * Stand-in for the Transferee image viewer's NumberIndexIndicator (com.hitomi.tilibrary), which no
 * registry here serves: "n/N" at the top of the viewer.
 */
package com.hitomi.tilibrary.style.index;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NumberIndexIndicator {
    private TextView indexView;

    public void attach(FrameLayout parent) {
        indexView = new TextView(parent.getContext());
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(16);
        int padding = (int) (parent.getResources().getDisplayMetrics().density * 24);
        indexView.setPadding(0, padding, 0, 0);
        parent.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void onShow(int position, int count) {
        indexView.setText((position + 1) + "/" + count);
    }
}
