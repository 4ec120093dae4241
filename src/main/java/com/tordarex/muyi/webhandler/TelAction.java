/*
 * Places a phone call through AppUtils.callPhone, asking for CALL_PHONE at runtime from API 23
 * when it has not been granted. Because automatic completion is off, the action reports completion
 * itself, either right after calling or once the permission result arrives. handle stores tel and
 * prompt in fields so the result callback can use the values it read.
 */
package com.tordarex.muyi.webhandler;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;

public class TelAction extends WebAction {
    public static final String MYTelActionKey = "Tel";

    /**
     * Set by handle and read again in onRequestPermissionsResult, so handle must run before that
     * callback.
     */
    private String tel;
    private String prompt;

    @Override
    public boolean isAutomaticCompletion() {
        return false;
    }

    @Override
    public void handle() {
        tel = getData().getString("Number");
        prompt = getData().getString("Prompt");
        // Runtime permission checks exist only from API 23. Below that the permission comes with
        // installation, so the call goes straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(getTargetFragment().getActivity(),
                    Manifest.permission.CALL_PHONE);
            if (hasPermission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Records this fragment on the main fragment before asking, for use when the
                // result for REQUEST_CALL_PHONE comes back; the call is placed then.
                AppUtils.getMainFragment().targetFragment = getTargetFragment();
                ActivityCompat.requestPermissions(getTargetFragment().getActivity(), new String[]{Manifest.permission.CALL_PHONE}, Constants.RequestPermissionCode.REQUEST_CALL_PHONE);
            } else {
                AppUtils.callPhone(getTargetFragment().getActivity(), tel, prompt);
                actionCompleted();
            }
        } else {
            AppUtils.callPhone(getTargetFragment().getActivity(), tel, prompt);
            actionCompleted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes return without completing this action.
        if (requestCode != Constants.RequestPermissionCode.REQUEST_CALL_PHONE) return;
        // An empty result array, as when the request is cancelled, counts as a denial. The action
        // completes either way, but the call is placed only when permission is granted.
        if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            AppUtils.callPhone(getTargetFragment().getActivity(), tel, prompt);
        }
        actionCompleted();
    }
}
