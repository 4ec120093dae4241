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

    @Override
    public void handle() {
        PayReq request = new PayReq();
        request.appId = getData().getString("AppId");
        request.partnerId = getData().getString("PartnerId");
        request.prepayId = getData().getString("PrepayId");
        request.packageValue = getData().getString("Package");
        request.nonceStr = getData().getString("NonceStr");
        request.timeStamp = getData().getString("TimeStamp");
        request.sign = getData().getString("Sign");

        // The result is only logged. The receiver is registered even when sendReq returns false.
        boolean sendReq = AppUtils.WXAPI.sendReq(request);
        Log.i(TAG, "TenPay WXAPI-sendReq:" + sendReq);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getTargetFragment().getActivity());
        // Unregisters itself after its first broadcast. If none arrives, it stays registered.
        localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Always answers with a success code. The outcome is carried only in PayState,
                // which reads as 0 when the extra is missing.
                Resp responseObject = Resp.success();
                responseObject.put("PayState", intent.getIntExtra("PayState", 0));
                evaluateCallbackWithResp(responseObject);
                localBroadcastManager.unregisterReceiver(this);
            }
        }, new IntentFilter("com.tordarex.pay"));
    }
}
