/*
 * Copies the request's Text field to the system clipboard as plain text, labelled "text", and
 * reports success only if the page gave a callback name.
 */
package com.tordarex.muyi.webhandler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tordarex.muyi.util.StringUtils;

public class ClipboardAction extends WebAction {
    public static final String MYClipboardActionKey = "Clipboard";

    @Override
    public void handle() {
        ClipData clipData = ClipData.newPlainText("text", getData().getString("Text"));

        ClipboardManager clipboardManager = (ClipboardManager) getTargetFragment().getActivity().
                getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        // The success callback is sent only when a callback name is present.
        if (StringUtils.isNotEmpty(getCallback())) {
            evaluateCallbackSuccess();
        }
    }
}
