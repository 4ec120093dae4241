/*
 * Shares a link in one of two ways, chosen by Type. "Open" fills an OnekeyShare with the title,
 * text, thumbnail and link, hides the WeChat favorites target and shows its share UI, then waits
 * for a local "com.tordarex.share.wechat" broadcast whose ErrCode and ErrStr are sent back to the
 * page as a Resp. Any other Type sends plain text through the system chooser and gives the page no
 * callback.
 */
package com.tordarex.muyi.webhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.URLPath;

public class ShareLinkAction extends WebAction {
    public static final String MYShareLinkActionKey = "ShareLink";

    /**
     * 等待回应的接收器：新请求先注销上一个，使没有回应的旧请求不再接收后来的广播
     */
    private static BroadcastReceiver pendingReceiver;

    @Override
    public void handle() {
        String type = getData().getString("Type");
        String title = getData().getString("Title");
        String desc = getData().getString("Desc");
        String link = getData().getString("Url");
        // The thumbnail address goes through URLPath.getURLPath before it is used as the share
        // image.
        String imgUrl = URLPath.getURLPath(getData().getString("Thumb"));
        // The match is exact and case-sensitive, so for instance "open" takes the plain-text path.
        if ("Open".equals(type)) {
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform(WechatFavorite.NAME);
            // title标题
            oks.setTitle(title);
            // titleUrl跳转链接
            oks.setTitleUrl(link);
            // text是分享文本
            oks.setText(desc);
            // imageUrl网络图片url地址
            oks.setImageUrl(imgUrl);

            // url分享链接
            oks.setUrl(link);

            // 启动分享GUI
            oks.show(getTargetFragment().getContext());
            // A new receiver is registered on every call and unregisters itself after its first
            // broadcast. If none arrives, the next call unregisters it.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getTargetFragment().getActivity());
            if (pendingReceiver != null) {
                localBroadcastManager.unregisterReceiver(pendingReceiver);
            }
            pendingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing ErrCode counts as 0 and is reported as success with a fixed
                    // message. A non-zero code is passed on with ErrStr, which may be null.
                    int errCode = intent.getIntExtra("ErrCode", 0);
                    String errMsg = (errCode == 0) ? "处理成功" : intent.getStringExtra("ErrStr");
                    Resp responseObject = new Resp();
                    responseObject.setCode(errCode);
                    responseObject.setMsg(errMsg);
                    evaluateCallbackWithResp(responseObject);
                    localBroadcastManager.unregisterReceiver(this);
                }
            };
            localBroadcastManager.registerReceiver(pendingReceiver, new IntentFilter("com.tordarex.share.wechat"));
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // desc is parsed as HTML, so markup is stripped from the text, e.g. "<b>Sale</b>" and
            // link L give "Sale\n链接：L".
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n链接：%s", Html.fromHtml(desc), link));
            shareIntent = Intent.createChooser(shareIntent, "分享");
            getTargetFragment().getActivity().startActivity(shareIntent);
        }
    }
}
