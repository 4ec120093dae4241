/*
 * Covers the splash screen: the privacy dialog on first launch, the app info request to the mock
 * server, and the retry dialog on failure. Agreeing stores AgreePrivacy, registers for push,
 * stores the host and sends the info request; the main screen starts no sooner than 2000 ms after
 * the tap. When AgreePrivacy is already true, the dialog is skipped and the request goes out at
 * once. A transport failure or a non-success HTTP status shows a network message, a non-zero Code
 * shows the server's Msg, and the positive button sends the request again.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.activity.WebActivity;
import com.tordarex.muyi.util.AppConfig;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import cn.jpush.android.api.JPushInterface;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

    @Test
    public void agreeRequestsAppInfoAndOpensMainWithItsTabs() throws Exception {
        // Queued before the activity starts, so the request sent after agreeing gets a normal info
        // response.
        server.enqueue(new MockResponse().setBody(AppDriver.appInfo(0)));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = AppDriver.dialog();
        WebView policy = privacy.findViewById(R.id.wv_content);
        // The dialog's web view loads the privacy URL from AppConfig.
        assertEquals(AppConfig.getPrivacyUrl(), shadowOf(policy).getLastLoadedUrl());

        privacy.findViewById(R.id.btn_agree).performClick();
        // begin is taken after the click, so the 2000 ms bound measures only the wait that comes
        // after agreeing.
        long begin = SystemClock.uptimeMillis();
        Intent main = AppDriver.awaitStarted(10000);
        assertTrue(SystemClock.uptimeMillis() - begin >= 2000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // takeRequest returns the first request, the info call; its body must carry the OS and
        // Channel fields.
        RecordedRequest request = server.takeRequest();
        assertEquals("/ComPublic/app/info", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"OS\":\"Android\"") && body.contains("\"Channel\":\"muyi\""));
        assertTrue(SharedPreferencesUtils.getBoolean("AgreePrivacy", false));
        assertFalse(JPushInterface.getRegistrationID(splash).isEmpty());
        assertEquals(AppDriver.host(server), SharedPreferencesUtils.getString("Host", null));

        FragmentActivity activity = (FragmentActivity) AppDriver.launch(main);
        // The tab labels from the info response appear in the main window, in order.
        assertEquals("[首页, 图片]", AppDriver.texts(activity.getWindow().getDecorView()).toString());
        assertEquals(AppDriver.host(server) + "/pages/home.html", shadowOf(AppDriver.page(activity)).getLastLoadedUrl());
    }

    @Test
    public void transportFailureAndNonZeroCodeShowRetryWhichRequestsAgain() throws Exception {
        SharedPreferencesUtils.putBoolean("AgreePrivacy", true);
        // Starting and then shutting down a server yields an address nothing listens on, so the
        // first request fails at the transport level.
        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        SharedPreferencesUtils.putString("Host", AppDriver.host(closed));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The pump gives the failed call time to return and post the dialog.
        AppDriver.pump(1000);
        AlertDialog retry = (AlertDialog) AppDriver.dialog();
        assertEquals("请检查您的网络重新加载", ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        // The host is pointed back at the live server before retrying; the test expects the retry
        // to read the stored Host again.
        SharedPreferencesUtils.putString("Host", AppDriver.host(server));
        // HTTP 200 with Code 5: the dialog shows the body's Msg instead of the network message.
        server.enqueue(new MockResponse().setBody("{\"Code\":5,\"Msg\":\"维护中\"}"));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(1000);
        retry = (AlertDialog) AppDriver.dialog();
        assertEquals("维护中", ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        // A 502 with an HTML body is treated like a network failure, not as a server message.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(1000);
        retry = (AlertDialog) AppDriver.dialog();
        assertEquals("请检查您的网络重新加载", ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        server.enqueue(new MockResponse().setBody(AppDriver.appInfo(0)));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(AppDriver.awaitStarted(10000));
        // Three requests reached the live server (Code 5, the 502 and the success); the attempt
        // against the closed server is not counted here.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void disagreeShowsTipReadAgainShowsPolicyAndLinksOpenWebActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = AppDriver.dialog();
        // Disagree hides the policy and shows a tip; its again button hides the tip and brings the
        // policy back.
        privacy.findViewById(R.id.btn_disagree).performClick();
        Dialog tip = AppDriver.dialog();
        assertFalse(privacy.isShowing());
        tip.findViewById(R.id.btn_again).performClick();
        assertFalse(tip.isShowing());
        assertTrue(privacy.isShowing());

        WebView policy = privacy.findViewById(R.id.wv_content);
        // A link inside the policy is not followed in place; it opens WebActivity with the URL as
        // KEY_REQUEST_URL.
        shadowOf(policy).getWebViewClient().shouldOverrideUrlLoading(policy, "http://localhost/terms.html");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/terms.html", web.getStringExtra(WebActivity.KEY_REQUEST_URL));
        // No request is made while the user has not agreed, and the splash stays open.
        assertEquals(0, server.getRequestCount());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laterLaunchSkipsThePrivacyDialog() throws Exception {
        SharedPreferencesUtils.putBoolean("AgreePrivacy", true);
        server.enqueue(new MockResponse().setBody(AppDriver.appInfo(0)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // No dialog is showing, so AppDriver.dialog returns null.
        assertNull(AppDriver.dialog());
        assertNotNull(AppDriver.awaitStarted(10000));
    }
}
