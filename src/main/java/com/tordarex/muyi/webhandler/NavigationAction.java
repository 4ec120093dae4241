/*
 * Carries out page navigation on the fragment stack, choosing the step from the Type string: push
 * or present a new web page, go back, switch tab, reload the current page, or restart from the
 * main fragment. Urls pass through URLPath.getURLPath before use, and an unrecognised Type does
 * nothing.
 */
package com.tordarex.muyi.webhandler;

import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.fragment.TabFragment;
import com.tordarex.muyi.fragment.WebFragment;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.URLPath;

import me.yokeyword.fragmentation.SupportFragment;

public class NavigationAction extends WebAction {

    public static final String MYNavActionKey = "Nav";

    @Override
    public void handle() {
        String type = getData().getString("Type");
        String url = getData().getString("Url");
        if (type.equals("Push")) {
            WebFragment webFragment = WebFragment.newInstance(URLPath.getURLPath(url));
            AppUtils.getMainFragment().start(webFragment);
        } else if (type.equals("Present")) {
            WebFragment webFragment = WebFragment.newInstance(URLPath.getURLPath(url));
            // Presented pages cannot be closed by a swipe-back gesture.
            webFragment.setSwipeBackEnable(false);
            AppUtils.getMainFragment().presentFragment(webFragment);
        } else if (type.equals("Back")) {
            // Without a Delta field the value stays 0, which is handled like 1: a single pop.
            int delta = 0;
            if (getData().get("Delta") != null) {
                delta = getData().getInteger("Delta");
            }
            // An open presented page is dismissed first, and Delta is then ignored.
            if (AppUtils.getMainFragment().presentFragment != null) {
                AppUtils.getMainFragment().dismissFragment(null);
            } else {
                int size = AppUtils.getMainFragment().getFragmentManager().getFragments().size();
                if (delta <= 1) {
                    getTargetFragment().pop();
                } else {
                    // Pops the top delta fragments from the end of the list only when more than
                    // delta+2 remain; for example size 6 and delta 3 pops indices 5, 4 and 3,
                    // while size 5 and delta 3 falls back to popping to MainFragment.
                    if (size - 2 > delta) {
                        for (int i = size; i > size - delta; i--) {
                            ((SupportFragment) AppUtils.getMainFragment().getFragmentManager().getFragments().get(i - 1)).pop();
                        }
                    } else {
                        // false keeps MainFragment itself on the stack.
                        AppUtils.getMainFragment().popTo(MainFragment.class, false);
                    }
                }
            }
        } else if (type.equals("Tab")) {
            int index = getData().getInteger("Index");
            if (AppUtils.getMainFragment().presentFragment != null) {
                AppUtils.getMainFragment().dismissFragment(null);
            } else {
                getTargetFragment().popTo(MainFragment.class, false, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            // Only this branch hands the page callback on, here to the tab switch.
            AppUtils.getMainFragment().switchTabbar(index, URLPath.getURLPath(url), getCallback());
        } else if (type.equals("Redirect")) {

            if (getTargetFragment() instanceof TabFragment) {
                ((TabFragment) getTargetFragment()).loadUrl(URLPath.getURLPath(url));
            } else if (getTargetFragment() instanceof WebFragment) {
                ((WebFragment) getTargetFragment()).loadUrl(URLPath.getURLPath(url));
            }
        } else if (type.equals("Launch")) {
            // With the last argument true, MainFragment is popped too before the new page starts.
            getTargetFragment().startWithPopTo(WebFragment.newInstance(URLPath.getURLPath(url)), MainFragment.class, true);
        }

    }

}
