package com.tordarex.muyi.webhandler;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordarex.muyi.util.AppUtils;

public class TelAction extends WebAction {
    public static final String MYTelActionKey = "Tel";

    @Override
    public void handle() {
        final String tel = getData().getString("Number");
        final String prompt = getData().getString("Prompt");
        // Before API 23 the permission is granted at install time, so the call is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(getTargetFragment().getActivity(),
                    Manifest.permission.CALL_PHONE);
            if (hasPermission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Records this fragment on the main fragment before asking, for use when the
                // result for request code 333 comes back. tel and prompt are not kept here, and no
                // call is placed on this path.
                AppUtils.getMainFragment().targetFragment = getTargetFragment();
                ActivityCompat.requestPermissions(getTargetFragment().getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 333);
            } else {
                AppUtils.callPhone(getTargetFragment().getActivity(), tel, prompt);
            }
        } else {
            AppUtils.callPhone(getTargetFragment().getActivity(), tel, prompt);
        }
    }
}
