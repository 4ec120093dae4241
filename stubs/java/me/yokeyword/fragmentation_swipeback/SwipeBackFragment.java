/*
 * Stand-in for the Fragmentation library's SwipeBackFragment, which no registry here serves: a
 * SupportFragment. No edge-swipe gesture is made here, so there is no swipe-back to turn off; a
 * page is left by Nav Back or the system back key.
 */
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    public void setSwipeBackEnable(boolean enable) {
    }
}
