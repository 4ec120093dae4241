/*
 * Turns a WeChat pay response into a PAY_ACTION local broadcast whose PayState extra is Success,
 * UserCancel or Fail, then lets WXEntryActivity handle the response as well.
 */
package com.tordarex.muyi.wxapi;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordarex.muyi.util.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付的结果，转成 PAY_ACTION 广播给 TenPayAction；其余与 WXEntryActivity 相同
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are broadcast; every other type goes only to the superclass.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int payState;
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                payState = Constants.PayState.Success;
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payState = Constants.PayState.UserCancel;
            } else {
                // Any error code other than OK or user cancel is reported as Fail.
                payState = Constants.PayState.Fail;
            }
            Intent intent = new Intent(Constants.Keys.PAY_ACTION);
            intent.putExtra("PayState", payState);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs for pay responses too, after the broadcast has been sent.
        super.onResp(baseResp);
    }
}
