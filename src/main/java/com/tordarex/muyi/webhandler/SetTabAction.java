/*
 * Stores the page's chosen tab in shared preferences under Tab, broadcasts it locally on the
 * load-tab action, then answers success.
 */
package com.tordarex.muyi.webhandler;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;

public class SetTabAction extends WebAction {

    public static final String MYSetTabActionKey = "SetTab";

    @Override
    public void handle() {
        String tab = getData().getString("Tab");

        SharedPreferencesUtils.putString("Tab", tab);

        Intent intent = new Intent("com.tordarex.load.tab");
        // The tab value travels under the key named by Intent.ACTION_ATTACH_DATA, so receivers
        // must read that same key.
        intent.putExtra(Intent.ACTION_ATTACH_DATA, tab);
        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);

        evaluateCallbackSuccess();
    }

}
