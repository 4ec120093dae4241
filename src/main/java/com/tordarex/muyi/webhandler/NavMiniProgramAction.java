/*
 * Opens a WeChat mini program for the page and later relays the WeChat result back to it. handle
 * sends the launch request, then registers a local broadcast receiver on the mini-program action.
 * When that broadcast arrives, the receiver turns its extras into a response, answers the page
 * callback and unregisters itself. The static receiver is shared by all instances, so only the
 * latest request stays listening.
 */
package com.tordarex.muyi.webhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.AppUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class NavMiniProgramAction extends WebAction {

    public static final String MYNavMiniProgramActionKey = "NavigateToMiniProgram";

    /**
     * 等待回应的接收器：新请求先注销上一个，使没有回应的旧请求不再接收后来的广播
     */
    private static BroadcastReceiver pendingReceiver;

    @Override
    public void handle() {
        int miniprogramType = getData().getInteger("MiniprogramType");
        String path = getData().getString("Path");
        String userName = getData().getString("UserName");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.miniprogramType = miniprogramType;
        req.userName = userName;
        req.path = path;

        AppUtils.WXAPI.sendReq(req);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getTargetFragment().getActivity());
        if (pendingReceiver != null) {
            localBroadcastManager.unregisterReceiver(pendingReceiver);
        }
        pendingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing ErrCode extra defaults to 0 and is reported as success with the fixed
                // message; any nonzero code takes its message from ErrStr.
                int errCode = intent.getIntExtra("ErrCode", 0);
                String errStr = "";
                if (errCode == 0) {
                    errStr = "处理成功";
                } else {
                    errStr = intent.getStringExtra("ErrStr");
                }
                String extMsg = intent.getStringExtra("ExtMsg");
                Resp resp = new Resp();
                resp.setCode(errCode);
                resp.setMsg(errStr);
                resp.put("ExtMsg", extMsg);

                evaluateCallbackWithResp(resp);

                // Unregistering here makes each receiver answer at most one broadcast.
                localBroadcastManager.unregisterReceiver(this);
            }
        };
        localBroadcastManager.registerReceiver(pendingReceiver, new IntentFilter("com.tordarex.wx.miniprogram"));

    }

}
