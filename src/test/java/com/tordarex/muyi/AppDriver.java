package com.tordarex.muyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.fragment.WebFragment;
import com.tordarex.muyi.model.Tabs;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, for the launcher and the tests: runs the main looper while other threads
 * work, starts the activities the app asks for, and taps links as a page's WebView would.
 */
public final class AppDriver {

    /** A MockWebServer that the app takes for its server, with the app's state as at a start. */
    public static MockWebServer startServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        AppUtils.app = null;
        AppUtils.cover = null;
        AppUtils.tabs = null;
        AppUtils.setMainFragment(null);
        SharedPreferencesUtils.putString(Constants.Keys.Host, host(server));
        return server;
    }

    public static String host(MockWebServer server) {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** An app/info answer with two tabs and a cover of that version. */
    public static String appInfo(int coverVersion) {
        return "{\"Code\":0,\"Msg\":\"\",\"Data\":{\"App\":{\"Host\":\"" + SharedPreferencesUtils.getString(Constants.Keys.Host, null)
                + "\"},\"Ad\":{},\"Cover\":{\"Version\":" + coverVersion + ",\"Images\":[\"/c1.png\",\"/c2.png\",\"/c3.png\"]},"
                + "\"Tab\":" + TABS + "}}";
    }

    public static final String TABS = "{\"Items\":[{\"Title\":\"首页\",\"Url\":\"/pages/home.html\"},"
            + "{\"Title\":\"图片\",\"Url\":\"/pages/media.html\"}]}";

    /** The main screen as the splash leaves it, with the tabs of TABS. */
    public static FragmentActivity startMain() {
        AppUtils.tabs = JSONObject.parseObject(TABS, Tabs.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper for about this many milliseconds of both clock and real time. */
    public static void pump(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Pumps until the app starts an activity (or the time runs out) and returns its intent. */
    public static Intent awaitStarted(long millis) {
        for (long t = 0; t < millis; t += 50) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            pump(50);
        }
        return null;
    }

    /** Starts the app's own activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The WebView of the page on top: a pushed page, else the tab that shows. */
    public static WebView page(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> stack = activity.getSupportFragmentManager().getFragments();
        if (stack.isEmpty()) {
            return null;
        }
        Fragment top = stack.get(stack.size() - 1);
        if (top instanceof WebFragment) {
            return ((WebFragment) top).getWebView();
        }
        for (Fragment tab : AppUtils.getMainFragment().getChildFragmentManager().getFragments()) {
            if (!tab.isHidden()) {
                return ((WebFragment) tab).getWebView();
            }
        }
        return null;
    }

    /** Hands a link to the page's WebViewClient as a tap does, then lets the app work. */
    public static String tap(FragmentActivity activity, String link, long millis) {
        WebView webView = page(activity);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        pump(millis);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The texts that show in a view tree. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The dialog on top, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
