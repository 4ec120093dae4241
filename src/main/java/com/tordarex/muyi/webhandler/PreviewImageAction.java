/*
 * Shows the page's image URLs in a previewer that opens at the given index; the Urls field is cast
 * unchecked to a list of strings.
 */
package com.tordarex.muyi.webhandler;

import com.tordarex.muyi.util.AppUtils;

import java.util.List;

public class PreviewImageAction extends WebAction {

    public static final String MYPreviewImageActionKey = "PreviewImage";

    @Override
    public void handle() {
        // 图片列表
        List<String> urls = (List<String>) getData().get("Urls");
        // 起始图片索引
        Integer index = getData().getInteger("Index");

        AppUtils.previewImages(getTargetFragment().getActivity(), urls, index);
    }

}
