/*
 * A WebFragment whose swipe-back gesture is turned off, so a tab page cannot be swiped away.
 */
package com.tordarex.muyi.fragment;

import android.os.Bundle;

/**
 * 底部标签栏的一页：与 WebFragment 相同的网页，不能滑动返回
 */
public class TabFragment extends WebFragment {

    public static TabFragment newInstance(String url) {
        return withUrl(new TabFragment(), url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }
}
