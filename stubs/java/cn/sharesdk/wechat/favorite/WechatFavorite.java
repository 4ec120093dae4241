/*
 * Stand-in for the share SDK's WeChat favourites platform (cn.sharesdk.wechat.favorite): its name.
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
