/*
 * Checks actions that hand work to another app (WeChat share, mini program launch and pay, Alipay
 * and code scanning) and how their answers come back to the page. setUp wraps the app's WeChat API
 * in a proxy that records each sendReq in sent and forwards every call to the real object, so
 * tests can inspect requests while the SDK still behaves as usual. WeChat answers are simulated by
 * creating an entry activity with an intent shaped like a WeChat delivery, after which the page
 * sees a cb script with Code, Msg and Data. A shared helper shows that a later request replaces a
 * pending one, so only the latest callback hears the answer. Alipay and scan results are driven
 * through the action's handler and through activity results.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tordarex.muyi.activity.ScanActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.webhandler.AliPayAction;
import com.tordarex.muyi.wxapi.WXEntryActivity;
import com.tordarex.muyi.wxapi.WXPayEntryActivity;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest extends AppTestBase {
    private FragmentActivity main;
    /**
     * Requests the proxy saw, in order; sent.get(0) is the first request of the current test.
     */
    private final List<BaseReq> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        main = AppDriver.startMain();
        // WXAPI must already exist once the main screen has started; the original is kept so the
        // proxy can delegate to it.
        IWXAPI created = AppUtils.WXAPI;
        assertNotNull(created);
        AppUtils.WXAPI = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    // Every call, sendReq included, is forwarded to the real API, so recording
                    // changes neither the result nor any exception.
                    return method.invoke(created, args);
                });
    }

    private String tap(String link) {
        return AppDriver.tap(main, link, 500);
    }

    /** WeChat's answer as the WeChat app delivers it to an entry activity. */
    private static Activity answerFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        // resp.toBundle writes the response fields that the entry activity rebuilds the response
        // from.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=wxmuyi0000000000";
        // Besides the response bundle, the intent carries the _mmessage extras and token key of a
        // WeChat delivery, with the checksum computed over the same content, SDK version and
        // package.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", b.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Only create() is run; the pump afterwards lets the answer reach the page before the
        // caller checks it.
        Activity activity = Robolectric.buildActivity(entry, intent).create().get();
        AppDriver.pump(100);
        return activity;
    }

    /** Asks on the first tab, asks again on the second and answers once: the first asker hears nothing. */
    private void onlyTheLatestRequestHearsTheAnswer(String link, Class<? extends Activity> entry, BaseResp resp) {
        WebView first = AppDriver.page(main);
        // heard is the first tab page's last script, taken before the old request is made.
        String heard = shadowOf(first).getLastEvaluatedJavascript();
        // The first request uses callback old, so any answer sent to it would show as a distinct
        // script.
        tap(link.replace("Callback=cb", "Callback=old"));
        // Switching to tab 1 makes AppDriver.page return the second tab's web view for the next
        // request.
        AppUtils.getMainFragment().switchTabbar(1, null, null);
        tap(link);
        answerFromWeChat(entry, resp);
        // The first page's last script is unchanged, so the single answer went only to the newer
        // cb request.
        assertEquals(heard, shadowOf(first).getLastEvaluatedJavascript());
        assertTrue(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript().startsWith("cb("));
    }

    @Test
    public void shareLinkOpenShowsThePanelAndAnswersWithWeChatsShareResult() {
        String link = "mynet://ShareLink?Data={\"Type\":\"Open\",\"Title\":\"t\",\"Desc\":\"d\",\"Url\":\"http://localhost/x\"}&Callback=cb";
        tap(link);
        AlertDialog panel = (AlertDialog) AppDriver.dialog();
        // The share panel offers two choices.
        assertEquals(2, panel.getListView().getCount());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The entry activity finishes itself after passing the answer on.
        assertTrue(answerFromWeChat(WXEntryActivity.class, resp).isFinishing());
        assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{}})", shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());

        tap(link);
        // errCode and errStr pass straight into Code and Msg, as the -2 and the message in the
        // expected script show.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "取消";
        answerFromWeChat(WXEntryActivity.class, resp);
        assertEquals("cb({\"Code\":-2,\"Msg\":\"取消\",\"Data\":{}})", shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        onlyTheLatestRequestHearsTheAnswer(link, WXEntryActivity.class, resp);

        // Type Text goes through the system chooser instead of WeChat; the markup in Desc is
        // reduced to plain text before the link line is added.
        tap("mynet://ShareLink?Data={\"Type\":\"Text\",\"Title\":\"t\",\"Desc\":\"<b>d</b>\",\"Url\":\"http://localhost/x\"}");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("d\n链接：http://localhost/x", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareMiniProgramSendsOnceTheThumbLoadsOrShowsTheFailure() throws Exception {
        // The first response serves the bytes of a stub image, so the thumb loads and the share
        // goes out without any dialog.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Path.of("stubs/server/files/goods1.png")))));
        String data = "{\"MiniprogramType\":0,\"Title\":\"t\",\"Thumb\":\"" + AppDriver.host(server) + "/%s\",\"UserName\":\"gh\"}";
        AppDriver.tap(main, "mynet://ShareMiniProgram?Data=" + String.format(data, "goods1.png"), 3000);
        assertFalse(AppDriver.dialog() != null);

        // A 404 for the second thumb makes the action show a dialog with the image-load failure
        // text.
        server.enqueue(new MockResponse().setResponseCode(404));
        AppDriver.tap(main, "mynet://ShareMiniProgram?Data=" + String.format(data, "missing.png"), 1000);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("图片加载失败"));
    }

    @Test
    public void navigateToMiniProgramSendsTheLaunchAndAnswersWithWeChatsResult() {
        tap("mynet://NavigateToMiniProgram?Data={\"MiniprogramType\":2,\"Path\":\"pages/i\",\"UserName\":\"gh\"}&Callback=cb");
        // The launch request's fields come straight from Data: UserName, Path and MiniprogramType.
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh", req.userName);
        assertEquals("pages/i", req.path);
        assertEquals(2, req.miniprogramType);

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // extMsg comes back to the page as Data.ExtMsg.
        resp.extMsg = "from mini program";
        answerFromWeChat(WXEntryActivity.class, resp);
        assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{\"ExtMsg\":\"from mini program\"}})",
                shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        onlyTheLatestRequestHearsTheAnswer("mynet://NavigateToMiniProgram?Data={\"MiniprogramType\":0}&Callback=cb",
                WXEntryActivity.class, resp);
    }

    @Test
    public void tenPaySendsThePayRequestAndAnswersWithThePayState() {
        // Each pair maps an errCode to the PayState the page should get: OK gives 1, ERR_COMM 2
        // and cancel 3, while Code stays 0 in all three.
        int[][] answers = {{BaseResp.ErrCode.ERR_OK, 1}, {BaseResp.ErrCode.ERR_COMM, 2}, {BaseResp.ErrCode.ERR_USER_CANCEL, 3}};
        String link = "mynet://TenPay?Data={\"AppId\":\"wx1\",\"PartnerId\":\"p\",\"PrepayId\":\"pp\",\"Package\":\"Sign=WXPay\","
                + "\"NonceStr\":\"n\",\"TimeStamp\":\"1\",\"Sign\":\"s\"}&Callback=cb";
        for (int[] answer : answers) {
            tap(link);
            PayResp resp = new PayResp();
            resp.errCode = answer[0];
            answerFromWeChat(WXPayEntryActivity.class, resp);
            assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{\"PayState\":" + answer[1] + "}})",
                    shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        }
        // Only the first of the three requests is checked; its seven fields are joined so one
        // assertion covers them all.
        PayReq req = (PayReq) sent.get(0);
        assertEquals("wx1|p|pp|Sign=WXPay|n|1|s", String.join("|", req.appId, req.partnerId, req.prepayId,
                req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        // A default PayResp is enough here, since only who hears the answer matters.
        onlyTheLatestRequestHearsTheAnswer(link, WXPayEntryActivity.class, new PayResp());
    }

    @Test
    public void signInAnswerToastsItsCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        // A sign-in response arriving with no pending request only shows its code in a toast.
        answerFromWeChat(WXEntryActivity.class, resp);
        assertEquals("code = c0de", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayAnswersUnpaidWithoutTheAlipayApp() {
        WebView page = AppDriver.page(main);
        // The Url value contains &amp;, so Data is URI-encoded to keep its & and ; from splitting
        // the link's query.
        AppDriver.tap(main, "mynet://AliPay?Data=" + android.net.Uri.encode("{\"Url\":\"app_id=1&amp;method=alipay.trade.app.pay\"}") + "&Callback=cb", 100);
        // Polls at most 300 times, pumping 100 each time, until the page receives a script,
        // because the answer arrives well after the tap returns.
        for (int i = 0; i < 300 && shadowOf(page).getLastEvaluatedJavascript() == null; i++) {
            AppDriver.pump(100);
        }
        assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{\"PayState\":2}})", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aliPayResultStatusMapsToPayState() {
        // Each case pairs a resultStatus with the PayState the page should get: 9000 gives 1, 6001
        // gives 3 and 4000 gives 2.
        String[][] cases = {{"9000", "1"}, {"6001", "3"}, {"4000", "2"}};
        for (String[] c : cases) {
            // A fresh action for each case, with its target page and callback set by hand instead
            // of by a tap.
            AliPayAction action = new AliPayAction();
            action.setTargetWebView(AppDriver.page(main));
            action.setCallback("cb");
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", c[0]);
            Handler handler = ReflectionHelpers.getField(action, "mHandler");
            // The private mHandler, reached by reflection, gets a message with what 1 that carries
            // the result map, which skips any real pay call.
            handler.sendMessage(Message.obtain(handler, 1, result));
            AppDriver.pump(50);
            assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{\"PayState\":" + c[1] + "}})",
                    shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void scanCodeReturnsTheDecodedTextToThePageAndAClosedScanAnswersCancelled() {
        tap("mynet://ScanCode?Data={}&Callback=cb");
        // The scan is started for a result, so its answer returns to the main activity as an
        // activity result.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        Activity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // The scanner asks for CAMERA as soon as it is set up.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        DecoratedBarcodeView view = (DecoratedBarcodeView) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The decoder's private callback is read by reflection and fed a QR result carrying
        // muyi-42, as if a frame had been decoded.
        BarcodeCallback decoded = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        decoded.barcodeResult(new BarcodeResult(new Result("muyi-42", null, null, BarcodeFormat.QR_CODE), null));
        // A decode finishes the scanner, and its result intent is kept for reuse below.
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();

        // Cancelling answers Code -1 with its message and ends the pending scan.
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        AppDriver.pump(100);
        String cancelled = "cb({\"Code\":-1,\"Msg\":\"用户取消\",\"Data\":{}})";
        assertEquals(cancelled, shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        // a closed scan leaves no action to answer a later scan
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), result);
        AppDriver.pump(100);
        assertEquals(cancelled, shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        // A new ScanCode tap creates a new pending scan, which the stored result then answers with
        // Result muyi-42.
        tap("mynet://ScanCode?Data={}&Callback=cb");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(scanner).getResultCode(), result);
        AppDriver.pump(100);
        assertEquals("cb({\"Code\":0,\"Msg\":\"处理成功\",\"Data\":{\"Result\":\"muyi-42\"}})",
                shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
    }
}
