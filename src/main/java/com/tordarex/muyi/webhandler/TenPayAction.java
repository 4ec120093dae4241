/*
 * Copies the seven payment fields from the page into a PayReq and sends it. The static
 * pendingReceiver is then replaced by a new one, and its first broadcast answers the page with a
 * success Resp carrying PayState.
 */
package com.tordarex.muyi.webhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.AppUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Sends a payment request through the shared AppUtils.WXAPI, then waits for a local
 * "com.tordarex.pay" broadcast before answering the page.
 */
public class TenPayAction extends WebAction {
    public static final String MYTenPayActionKey = "TenPay";
    private static final String TAG = "TenPayAction";

    /**
     * 等待回应的接收器：新请求先注销上一个，使没有回应的旧请求不再接收后来的广播
     */
    private static BroadcastReceiver pendingReceiver;

    @Override
    public void handle() {
        PayReq request = new PayReq();
        // Values are copied exactly as received; nothing here checks or signs them.
        request.appId = getData().getString("AppId");
        request.partnerId = getData().getString("PartnerId");
        request.prepayId = getData().getString("PrepayId");
        request.packageValue = getData().getString("Package");
        request.nonceStr = getData().getString("NonceStr");
        request.timeStamp = getData().getString("TimeStamp");
        request.sign = getData().getString("Sign");

        // The returned flag is only logged, and the receiver below is registered whether it is
        // true or false.
        boolean sendReq = AppUtils.WXAPI.sendReq(request);
        Log.i(TAG, "TenPay WXAPI-sendReq:" + sendReq);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getTargetFragment().getActivity());
        // Unregisters itself after its first broadcast. If none arrives, the next request
        // unregisters it.
        if (pendingReceiver != null) {
            localBroadcastManager.unregisterReceiver(pendingReceiver);
        }
        pendingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Resp responseObject = Resp.success();
                // The Resp code is always success. The payment outcome is carried in PayState
                // alone, which defaults to 0 when the extra is missing.
                responseObject.put("PayState", intent.getIntExtra("PayState", 0));
                evaluateCallbackWithResp(responseObject);
                // Unregistering after the first broadcast means each request answers the page once
                // at most.
                localBroadcastManager.unregisterReceiver(this);
            }
        };
        localBroadcastManager.registerReceiver(pendingReceiver, new IntentFilter("com.tordarex.pay"));
    }
}
