/*
 * Opens a URL with whichever app handles a view intent for it, answering success once the activity
 * starts.
 */
package com.tordarex.muyi.webhandler;

import android.content.Intent;
import android.net.Uri;

import com.tordarex.muyi.model.Resp;

public class OpenDocumentAction extends WebAction {

    public static final String MYOpenDocumentActionKey = "OpenDocument";

    @Override
    public void handle() {
        String type = getData().getString("Type");
        String url = getData().getString("Url");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getTargetFragment().getActivity().startActivity(intent);
            evaluateCallbackSuccess();
        } catch (Exception e) {
            Resp resp = new Resp();
            resp.setCode(-1);
            resp.setMsg("无法打开");
            evaluateCallbackWithResp(resp);
        }
    }

}
