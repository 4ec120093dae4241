/*
 * Opens the SMS composer with Number as recipient and Text as body if some app can handle a smsto:
 * intent; otherwise it shows a toast.
 */
package com.tordarex.muyi.webhandler;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tordarex.muyi.util.ToastUtils;

import java.util.List;

public class SmsAction extends WebAction {
    public static final String MYSmsActionKey = "Sms";

    @Override
    public void handle() {
        String number = getData().getString("Number");
        String text = getData().getString("Text");
        // The number is joined into the URI as given, so a missing number yields "smsto:null".
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        //添加短信内容
        smsIntent.putExtra("sms_body", text);
        PackageManager packageManager = getTargetFragment().getActivity().getPackageManager();
        // Checks for a handler first, because startActivity with no matching activity throws
        // ActivityNotFoundException.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(smsIntent, 0);
        if (activities != null && !activities.isEmpty()) {
            getTargetFragment().getActivity().startActivity(smsIntent);
        } else {
            ToastUtils.show(getTargetFragment().getActivity(), "不支持发送短信");
        }
    }
}
