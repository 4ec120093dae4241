/*
 * Drives the main screen's navigation links (Push, Back, Present, Tab, Redirect, Launch) through
 * AppDriver.tap and checks the fragment stack and the URL last loaded into the visible page. Each
 * test starts from a fresh main screen whose stack holds only the main fragment, so sizes count
 * pages above it: one push makes the size 2. Pages are named by path and compared against host,
 * the mock server's base address, so each assertion also checks that the app resolves paths
 * against that server.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.fragment.TabFragment;
import com.tordarex.muyi.fragment.WebFragment;
import com.tordarex.muyi.util.AppUtils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {
    /**
     * Main screen started before every test; its support fragment manager is the stack that the
     * assertions read.
     */
    private FragmentActivity main;
    private String host;

    @Before
    public void setUp() throws Exception {
        // host comes from the same server the app talks to, so every expected URL is built from
        // the address the page really loads from.
        host = AppDriver.host(server);
        main = AppDriver.startMain();
    }

    /**
     * Wraps a JSON navigation command in a mynet link with callback cb; the script the driver
     * returns is unused by most tests here.
     */
    private String nav(String data) {
        return AppDriver.tap(main, "mynet://Nav?Data=" + data + "&Callback=cb", 200);
    }

    private List<Fragment> stack() {
        // Transactions caused by a tap may still be queued; flushing them first keeps the counts
        // from lagging one step behind.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().getFragments();
    }

    private String pageUrl() {
        // Reads whichever page AppDriver.page reports for main, so after a pop it reflects the
        // page now on top.
        return shadowOf(AppDriver.page(main)).getLastLoadedUrl();
    }

    @Test
    public void pushOpensAWebPageOnTheStackAndBackPopsIt() {
        nav("{\"Type\":\"Push\",\"Url\":\"/pages/a.html\"}");
        assertEquals(2, stack().size());
        assertTrue(stack().get(1) instanceof WebFragment);
        assertEquals(host + "/pages/a.html", pageUrl());

        nav("{\"Type\":\"Back\"}");
        assertEquals(1, stack().size());
        assertEquals(host + "/pages/home.html", pageUrl());
    }

    @Test
    public void backWithDeltaPopsThatManyOrReturnsToTheMainScreen() {
        // Four pushes of 0.html to 3.html make a stack of five: main plus four pages.
        for (int i = 0; i < 4; i++) {
            nav("{\"Type\":\"Push\",\"Url\":\"/pages/" + i + ".html\"}");
        }
        // Popping two of five leaves main, 0 and 1, size 3, with 1.html on top.
        nav("{\"Type\":\"Back\",\"Delta\":2}");
        assertEquals(3, stack().size());
        assertEquals(host + "/pages/1.html", pageUrl());

        // Two more pops from main, 0 and 1 leave only the main fragment.
        nav("{\"Type\":\"Back\",\"Delta\":2}");
        assertEquals(1, stack().size());
        assertTrue(stack().get(0) instanceof MainFragment);
    }

    @Test
    public void presentShowsAPageThatBackDismisses() {
        nav("{\"Type\":\"Present\",\"Url\":\"/pages/p.html\"}");
        // A presented page is held in the main fragment's presentFragment, not added to the
        // activity's stack.
        assertNotNull(AppUtils.getMainFragment().presentFragment);
        assertEquals(host + "/pages/p.html", pageUrl());

        nav("{\"Type\":\"Back\"}");
        assertNull(AppUtils.getMainFragment().presentFragment);
        assertEquals(1, stack().size());
    }

    @Test
    public void tabSwitchesToIndexLoadsUrlAndAnswers() {
        nav("{\"Type\":\"Push\",\"Url\":\"/pages/a.html\"}");
        // Tab drops the pushed page, so the stack falls back to 1, and index 1 among the main
        // fragment's children is the second tab.
        nav("{\"Type\":\"Tab\",\"Index\":1,\"Url\":\"/pages/b.html\"}");
        assertEquals(1, stack().size());
        TabFragment tab = (TabFragment) AppUtils.getMainFragment().getChildFragmentManager().getFragments().get(1);
        assertTrue(!tab.isHidden());
        assertEquals(host + "/pages/b.html", pageUrl());
        // The answer goes to the tab's own web view and starts with Code 0 inside the cb call.
        assertTrue(shadowOf(tab.getWebView()).getLastEvaluatedJavascript().startsWith("cb({\"Code\":0"));
    }

    @Test
    public void redirectLoadsTheUrlInTheSamePage() {
        nav("{\"Type\":\"Redirect\",\"Url\":\"/pages/r.html\"}");
        assertEquals(1, stack().size());
        assertEquals(host + "/pages/r.html", pageUrl());
    }

    @Test
    public void launchReplacesTheStackAboveTheMainScreen() {
        nav("{\"Type\":\"Push\",\"Url\":\"/pages/a.html\"}");
        nav("{\"Type\":\"Push\",\"Url\":\"/pages/b.html\"}");
        // Launch removes both pushed pages and puts one page above main, so the size is 2, not 4.
        nav("{\"Type\":\"Launch\",\"Url\":\"/pages/l.html\"}");
        assertEquals(2, stack().size());
        assertTrue(stack().get(0) instanceof MainFragment);
        assertEquals(host + "/pages/l.html", pageUrl());
    }

    @Test
    public void aTabOfTheBarShowsItsPage() {
        android.view.ViewGroup bar = main.findViewById(R.id.ll_tabbar);
        // Clicking the second child of the tab bar loads media.html, the page the test data gives
        // that tab.
        bar.getChildAt(1).performClick();
        assertEquals(host + "/pages/media.html", pageUrl());
    }
}
