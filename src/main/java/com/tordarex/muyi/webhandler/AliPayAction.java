/*
 * Starts an Alipay payment for a web page and reports the outcome back through the page callback.
 * handle unescapes the order string from the request's Url field and runs PayTask.payV2 on a new
 * thread, because that call blocks until the payment screen finishes. The result map is posted to
 * mHandler, which runs on the thread that built this action. For a pay result, the handler maps
 * the Alipay result status to a PayState and returns it in a success response.
 */
package com.tordarex.muyi.webhandler;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tordarex.muyi.alipay.AuthResult;
import com.tordarex.muyi.alipay.PayResult;
import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;

import java.util.Map;

public class AliPayAction extends WebAction {
    public static final String MYAliPayActionKey = "AliPay";

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this action, so
     * handleMessage runs there rather than on the payment thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            int state;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 9000 支付成功，6001 用户取消，其余为失败
                    if (TextUtils.equals(resultStatus, Constants.AlipayResultStatus.Success)) {
                        state = Constants.PayState.Success;
                    } else if (TextUtils.equals(resultStatus, Constants.AlipayResultStatus.UserCancel)) {
                        state = Constants.PayState.UserCancel;
                    } else {
                        state = Constants.PayState.Fail;
                    }
                    // The response itself is always a success; the page reads the real outcome
                    // from PayState.
                    Resp resp = Resp.success();
                    resp.put("PayState",state);
                    evaluateCallbackWithResp(resp);

                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, Constants.AlipayResultStatus.Success) && TextUtils.equals(authResult.getResultCode(), "200")) {

                        Toast.makeText(AppUtils.getMainFragment().getActivity(), "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败

                        Toast.makeText(AppUtils.getMainFragment().getActivity(), "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void handle() {

         // Html.fromHtml followed by toString turns HTML entities such as &amp; in the order
         // string back into plain characters before it goes to the SDK.
         final String payUrl = Html.fromHtml(getData().getString("Url")).toString();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getTargetFragment().getActivity());
                // Passing true lets the SDK show its own loading view while payV2 blocks this
                // worker thread.
                final Map<String, String> result = alipay.payV2(payUrl, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to mHandler's thread under SDK_PAY_FLAG, where it is
                // cast back to Map<String, String>.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
