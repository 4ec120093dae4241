/*
 * Stand-in for the share SDK's OnekeyShare panel (cn.sharesdk.onekeyshare), which no registry here
 * serves: a list of the WeChat platforms not hidden; the one picked gets the link as a web page
 * message through the WeChat OpenSDK, whose answer reaches WXEntryActivity.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnekeyShare {
    /**
     * Only these three WeChat platforms are offered in this stub, unlike ShareSDK's OnekeyShare,
     * whose panel lists every platform the app has set up.
     */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "WechatFavorite"};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "微信收藏"};
    private static final int[] SCENES = {SendMessageToWX.Req.WXSceneSession,
            SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite};

    private final Set<String> hiddenPlatforms = new HashSet<>();
    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The image URL is ignored here, so the shared message carries no picture, unlike ShareSDK,
     * which shares it with the content.
     */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(final Context context) {
        final List<Integer> shown = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (!hiddenPlatforms.contains(PLATFORMS[i])) {
                shown.add(i);
                labels.add(LABELS[i]);
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = text;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = msg;
                        req.scene = SCENES[shown.get(which)];
                        WXAPIFactory.createWXAPI(context, null).sendReq(req);
                    }
                })
                .show();
    }
}
