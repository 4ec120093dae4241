/*
 * Gives a ViewPager a depth effect. The pager calls transformPage for each attached page as it
 * scrolls. The page moving off to the left slides normally at full size. The page coming in from
 * the right is held in place and fades in while growing, so it seems to rise from behind.
 */
package com.tordarex.muyi.guide;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * @description : ViewPager的depth动画，当页面从左到右滑动的时候添加imageView的跟随
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1) { // page is page [-Infinity,-1)
            view.setAlpha(0);
        } else if (position <= 0) { // page is page [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) { // page is page (0,1]
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            // Scale runs from 1 at position 0 down to MIN_SCALE at 1. At 0.5 it is 0.75 + 0.25 ×
            // 0.5 = 0.875, with alpha 0.5 and a translation of −0.5 page width that cancels the
            // pager's own slide.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // page is page (1, +Infinity]
            view.setAlpha(0);
        }
    }
}
