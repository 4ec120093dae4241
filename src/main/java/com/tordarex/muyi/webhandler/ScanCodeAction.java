/*
 * Opens the scan screen for a result and answers the page with the scanned text once it returns.
 * The target fragment is recorded on the main fragment while the scan runs and cleared when the
 * result arrives.
 */
package com.tordarex.muyi.webhandler;

import android.app.Activity;
import android.content.Intent;

import com.tordarex.muyi.activity.ScanActivity;
import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.AppUtils;

public class ScanCodeAction extends WebAction {

    public static final String MYScanCodeActionKey = "ScanCode";

    private static final int REQUEST_CODE_SCANCODE = 501;

    @Override
    public void handle() {
        AppUtils.getMainFragment().targetFragment = getTargetFragment();
        Activity activity = getTargetFragment().getActivity();
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SCANCODE);
    }

    /**
     * Returning false keeps the action open after handle, until actionCompleted runs in
     * onActivityResult.
     */
    @Override
    public boolean isAutomaticCompletion() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫码
        AppUtils.getMainFragment().targetFragment = null;
        if (data != null) {
            Resp resp = Resp.success();
            // The scanned text is read from the Result extra of the returned intent.
            resp.put("Result", data.getStringExtra("Result"));
            evaluateCallbackWithResp(resp);
        } else {
            // 关闭扫码页时没有结果
            Resp resp = new Resp();
            resp.setCode(-1);
            resp.setMsg("用户取消");
            evaluateCallbackWithResp(resp);
        }
        actionCompleted();
    }

}
