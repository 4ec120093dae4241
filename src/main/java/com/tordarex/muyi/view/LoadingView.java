/*
 * Progress spinner with show and hide helpers.
 */
package com.tordarex.muyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 网页加载时的转圈
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also gives up the spinner's layout space, where INVISIBLE would keep it.
        setVisibility(View.GONE);
    }
}
