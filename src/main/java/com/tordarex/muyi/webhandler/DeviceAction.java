/*
 * Answers the page's device query with one success response holding the serial, device ID, MAC
 * address, Android ID and push registration ID, each read through the application context rather
 * than the target fragment's activity.
 */
package com.tordarex.muyi.webhandler;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.DeviceUtils;

public class DeviceAction extends WebAction {
    public static final String MYDeviceActionKey = "Device";

    @Override
    public void handle() {
        Resp resp = new Resp();
        resp.setCode(0);
        resp.setMsg("处理成功");
        resp.put("SerialId", DeviceUtils.getSerialId());
        resp.put("DeviceId", DeviceUtils.getDeviceId(AppUtils.getContext()));
        resp.put("MacAddress", DeviceUtils.getMacAddress(AppUtils.getContext()));
        resp.put("AndroidId", DeviceUtils.getAndroidId(AppUtils.getContext()));
        resp.put("RegistrationID", JPushInterface.getRegistrationID(AppUtils.getContext()));

        // All five keys reach the page together in a single callback.
        evaluateCallbackWithResp(resp);
    }
}
