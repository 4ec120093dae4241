/*
 * Sends a mini-program card to a WeChat chat. handle reads the page fields, shows a loading dialog
 * and loads Thumb as a bitmap with Glide. Only after the image arrives does it build the
 * mini-program object and message, set the thumbnail and send it through the shared
 * AppUtils.WXAPI. If the image fails to load, nothing is sent and a message is shown.
 */
package com.tordarex.muyi.webhandler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.DialogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

public class ShareMiniProgramAction extends WebAction {
    public static final String MYShareMiniProgramActionKey = "ShareMiniProgram";

    @Override
    public void handle() {
        int miniprogramType = getData().getInteger("MiniprogramType");
        final String title = getData().getString("Title");
        String thumb = getData().getString("Thumb");
        final String desc = getData().getString("Desc");
        final String webpageUrl = getData().getString("WebpageUrl");
        final String path = getData().getString("Path");
        final String username = getData().getString("UserName");
        DialogUtils.showLoading(getTargetFragment().getActivity());
        // The load is tied to the target fragment's lifecycle, so it is dropped if that fragment
        // is destroyed.
        Glide.with(getTargetFragment()).asBitmap()
                .load(thumb)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = webpageUrl; // 网页链接
                        miniProgramObj.userName = username;     // 小程序原始id
                        miniProgramObj.path = path;            //小程序页面路径
                        miniProgramObj.miniprogramType = miniprogramType;// 小程序类型
                        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                        msg.title = title;                    // 小程序消息title
                        msg.description = desc;               // 小程序消息desc
                        msg.setThumbImage(resource);// 小程序消息封面图片

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // A fixed transaction label, the same for every request.
                        req.transaction = "miniProgram";
                        req.message = msg;
                        // WXSceneSession sends the card to a chat instead of to moments or
                        // favorites.
                        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
                        AppUtils.WXAPI.sendReq(req);
                        // The loading dialog closes as soon as the request is handed off, without
                        // waiting for a WeChat reply, and sendReq's returned flag is not checked.
                        DialogUtils.hideLoading();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        DialogUtils.showMessage(getTargetFragment().getActivity(), "图片加载失败", 1500);
                    }
                });
    }
}
