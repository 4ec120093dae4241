/*
 * Receives the intents that WeChat sends back to the app, passes them to the WeChat SDK, and turns
 * the results into app-local broadcasts. onCreate and onNewIntent hand the intent to handleIntent,
 * which calls onReq or onResp on this activity. Share and mini-program responses are rebroadcast
 * with their error code and text, while a login response only shows its code in a toast. The
 * activity finishes after every request and every response.
 */
package com.tordarex.muyi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tordarex.muyi.util.AppConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    // 支持分享到朋友圈的最低微信SDK版本
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // api must exist before handleIntent is called; onNewIntent relies on onCreate having set
        // it already.
        api = WXAPIFactory.createWXAPI(this, AppConfig.getWechatAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent, because a reused activity
        // would otherwise still report the intent it was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 处理微信发出的向第三方应用请求app message
    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, "WXEntryActivity-onReq: openid = " + baseReq.openId);
        // Requests coming from WeChat are not acted on; the activity closes right away.
        finish();
    }

    // 处理第三方应用发送到微信的请求的响应
    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "WXEntryActivity-onResp: openid = " + baseResp.openId);
        // getType selects the response kind, and each branch casts to the class that matches that
        // kind; other types are only logged.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { //登录
            Toast.makeText(this, "code = " + ((SendAuth.Resp)baseResp).code, Toast.LENGTH_SHORT).show();
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {    //分享
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp)baseResp;
            // Receivers registered for this action get ErrCode and ErrStr, and a local broadcast
            // stays inside this app.
            Intent intent = new Intent("com.tordarex.share.wechat");
            intent.putExtra("ErrCode", resp.errCode);
            intent.putExtra("ErrStr", resp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) { //小程序打开
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp)baseResp;
            Intent intent = new Intent("com.tordarex.wx.miniprogram");
            intent.putExtra("ErrCode", resp.errCode);
            intent.putExtra("ErrStr", resp.errStr);
            // ExtMsg carries the extra message that the mini program returned.
            intent.putExtra("ExtMsg", resp.extMsg);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Finishing after every branch keeps this entry activity from staying open once the
        // response has been handled.
        finish();
    }

    // 微信发送内容给第三方应用，第三方应用根据内容跳转到内容所在的位置，
// req 由微信传递过来的，包含了第三方应用想要展示的内容
    private void goToShowMsg(ShowMessageFromWX.Req req){
        WXMediaMessage wxMsg = req.message;
        // The cast assumes that the message's media object is a WXAppExtendObject.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer();// 组织一个待显示的消息内容
        msg.append("description: ").append(wxMsg.description).append("\n");
        msg.append("extInfo: ").append(obj.extInfo).append("\n");
        msg.append("filePath: ").append(obj.filePath);
    }

    private void goToGetMsg(){
    }
}
