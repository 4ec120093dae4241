/*
 * Exercises single-purpose page actions (clipboard, device info, message count, documents, tab
 * setup, SMS and phone) by tapping a mynet link on the started main screen and checking both the
 * Android side effect and the JSON answer the page receives. Answers arrive as a script cb(...)
 * whose inside is JSON with Code, Msg and Data; answer strips that wrapper so the tests can read
 * fields. Package manager and permission state are shaped through Robolectric shadows to reach
 * both branches of actions that depend on another app being present or on a granted permission.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest extends AppTestBase {
    private FragmentActivity main;
    private Application app;

    @Before
    public void setUp() throws Exception {
        main = AppDriver.startMain();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Requires exactly "cb(" + JSON + ")"; substring(3, length - 1) drops the three-character
     * prefix and the closing parenthesis, so cb({"Code":0}) yields {"Code":0}. The script itself
     * is the assertion message, so a failure shows what came back.
     */
    private JSONObject answer(String link) {
        String script = AppDriver.tap(main, link, 200);
        assertTrue(script, script.startsWith("cb(") && script.endsWith(")"));
        return JSONObject.parseObject(script.substring(3, script.length() - 1));
    }

    @Test
    public void clipboardCopiesTextAndAnswersOnlyANamedCallback() {
        assertEquals(0, answer("mynet://Clipboard?Data={\"Text\":\"hi\"}&Callback=cb").getIntValue("Code"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No Callback in this link, yet the clipboard still takes the new text.
        String before = AppDriver.tap(main, "mynet://Clipboard?Data={\"Text\":\"ho\"}", 200);
        assertEquals("ho", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The returned script still equals the earlier named answer, which shows that the link
        // without Callback added no new script.
        assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{}})", before);
    }

    @Test
    public void deviceAnswersItsFiveFieldsWithThePushRegistrationId() {
        // Initialising the push SDK first gives a registration id to compare the answer against.
        JPushInterface.init(app);
        JSONObject data = answer("mynet://Device?Data={}&Callback=cb").getJSONObject("Data");
        // Sorting the keys in a TreeSet makes the check independent of JSON key order and pins
        // exactly five fields.
        assertEquals("[AndroidId, DeviceId, MacAddress, RegistrationID, SerialId]", new TreeSet<>(data.keySet()).toString());
        assertEquals(JPushInterface.getRegistrationID(app), data.getString("RegistrationID"));
        assertTrue(!data.getString("RegistrationID").isEmpty());
    }

    @Test
    public void messageNumAnswersSuccess() {
        assertEquals("处理成功", answer("mynet://MessageNum?Data={\"Num\":3}&Callback=cb").getString("Msg"));
    }

    @Test
    public void openDocumentViewsTheUrlOrAnswersItCannot() {
        String link = "mynet://OpenDocument?Data={\"Type\":\"pdf\",\"Url\":\"http://localhost/a.pdf\"}&Callback=cb";
        assertEquals(0, answer(link).getIntValue("Code"));
        // The first time, a view intent is recorded even though nothing handles it, because the
        // shadow application does not check for a matching activity by default.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/a.pdf", view.getDataString());

        // With checkActivities on, starting an intent nothing resolves fails, and the action turns
        // that into Code -1 with its own message.
        shadowOf(app).checkActivities(true);
        JSONObject failed = answer(link);
        assertEquals(-1, failed.getIntValue("Code"));
        assertEquals("无法打开", failed.getString("Msg"));
    }

    @Test
    public void setTabStoresTheTabAndTheBarIsRebuiltFromIt() {
        // The Java escapes leave \" in the link, so the tab JSON travels as a string value of Tab
        // inside Data.
        String tab = "{\\\"Items\\\":[{\\\"Title\\\":\\\"新\\\",\\\"Url\\\":\\\"/pages/new.html\\\"}]}";
        assertEquals(0, answer("mynet://SetTab?Data={\"Tab\":\"" + tab + "\"}&Callback=cb").getIntValue("Code"));
        // The raw tab is stored under the Tab preference; the bar is then rebuilt with that single
        // item, and the page loads the item's URL.
        assertTrue(SharedPreferencesUtils.getString("Tab", "").contains("/pages/new.html"));
        ViewGroup bar = main.findViewById(R.id.ll_tabbar);
        assertEquals(1, bar.getChildCount());
        assertEquals("[新]", AppDriver.texts(bar).toString());
        assertEquals(AppDriver.host(server) + "/pages/new.html", shadowOf(AppDriver.page(main)).getLastLoadedUrl());
    }

    @Test
    public void smsOpensTheComposerOrToastsWhenNoAppSends() {
        String link = "mynet://Sms?Data={\"Number\":\"10086\",\"Text\":\"你好\"}";
        // With no app registered for smsto, the action only shows a toast and starts nothing.
        AppDriver.tap(main, link, 200);
        assertEquals("不支持发送短信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registering a fake activity with an ACTION_SENDTO filter on smsto makes the intent
        // resolvable, so the second tap starts the composer with the number and the sms_body text.
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        ComponentName messages = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, sms);
        AppDriver.tap(main, link, 200);
        Intent compose = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:10086", compose.getDataString());
        assertEquals("你好", compose.getStringExtra("sms_body"));
    }

    @Test
    public void telAsksForCallPhoneThenDialsTheKeptNumberOnceOrCalls() {
        // With Prompt set, the action first asks for CALL_PHONE with request code 333 instead of
        // dialing.
        AppDriver.tap(main, "mynet://Tel?Data={\"Number\":\"10086\",\"Prompt\":\"1\"}", 200);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(333, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // Earlier intents are cleared so the next one read is the one that the permission result
        // starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Feeding the grant back to the activity dials the number kept from the request, using
        // ACTION_DIAL.
        main.onRequestPermissionsResult(333, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // A second identical result starts nothing, so the kept number is used only once.
        main.onRequestPermissionsResult(333, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedActivity());
        // Without Prompt and with the permission already granted, the action calls at once with
        // ACTION_CALL.
        AppDriver.tap(main, "mynet://Tel?Data={\"Number\":\"10086\"}", 200);
        assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
    }
}
