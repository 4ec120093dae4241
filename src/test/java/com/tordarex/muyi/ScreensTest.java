/*
 * Covers the guide shown when the server's cover is newer than the one stored, and the plain web
 * screen. A cover of version 2 against a stored version 1 makes the main screen finish and start
 * the guide; the guide's pages, indicator and last-page click are checked, including after the
 * activity is recreated, and that click stores the new version and starts the main screen again.
 * The web screen test checks its URL, the loading view that onPageFinished hides, and the close
 * button.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.rd.PageIndicatorView;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.WebActivity;
import com.tordarex.muyi.guide.GuideActivity;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void aNewerCoverShowsTheGuideWhoseLastImageOpensTheMainScreen() throws Exception {
        // AppUtils.cover is set straight from the app info payload with version 2, so MainActivity
        // sees a newer cover at startup.
        AppUtils.cover = JSONObject.parseObject(AppDriver.appInfo(2)).getJSONObject("Data").getObject("Cover", Cover.class);
        SharedPreferencesUtils.putInt("CoverVer", 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main finishes itself at once because the stored CoverVer 1 is older than the cover.
        assertTrue(main.isFinishing());
        ActivityController<GuideActivity> controller =
                Robolectric.buildActivity(GuideActivity.class, AppDriver.awaitStarted(100)).setup();
        Activity guide = controller.get();

        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        PageIndicatorView indicator = guide.findViewById(R.id.pageIndicatorView);
        assertEquals(3, indicator.getCount());
        View first = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView);
        // The first page's image has no click listener; only the last page acts.
        assertFalse(first.hasOnClickListeners());

        pager.setCurrentItem(2, false);
        AppDriver.pump(100);
        // Pumping lets the pager callbacks run, moving the indicator to page 2.
        assertEquals(2, indicator.getSelection());
        // a rotation re-creates the guide with the pages the system restores
        guide = controller.recreate().get();
        // After recreation the pages are the restored fragments, found by the FragmentPagerAdapter
        // tag android:switcher:<pager id>:<position>, so page 2 is looked up by that tag rather
        // than through getItem.
        AppDriver.pump(100);
        ((GuideActivity) guide).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2")
                .getView().findViewById(R.id.imageView).performClick();
        assertTrue(guide.isFinishing());
        // The last-page click finishes the guide and stores the cover version 2.
        assertEquals(2, SharedPreferencesUtils.getInt("CoverVer", 0));
        // The main screen built from the started intent stays open, because the stored version now
        // matches the cover.
        Activity next = AppDriver.launch(AppDriver.awaitStarted(100));
        assertFalse(next.isFinishing());
        assertTrue(next instanceof MainActivity);
    }

    @Test
    public void webActivityLoadsItsUrlAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.KEY_REQUEST_URL, "http://localhost/terms.html");
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.wv_content);
        assertEquals("http://localhost/terms.html", shadowOf(webView).getLastLoadedUrl());
        // The loading view shows until the web view client reports the page finished.
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_loading).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/terms.html");
        assertEquals(View.GONE, web.findViewById(R.id.web_loading).getVisibility());
        web.findViewById(R.id.btn_close).performClick();
        assertTrue(web.isFinishing());
    }
}
