/*
 * Stand-in for the Fragmentation library's SwipeBackFragment, which no registry here serves: a
 * SupportFragment whose swipe-back can be turned off. No edge gesture is drawn here; with
 * swipe-back on, the page is left by the system back key like any other.
 */
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {
    private boolean swipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }
}
