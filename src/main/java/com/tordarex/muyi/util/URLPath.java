/*
 * getURLPath leaves empty and already schemed URLs alone; otherwise it joins the host and the path
 * with exactly one slash.
 */
package com.tordarex.muyi.util;

import android.net.Uri;

/**
 * 接口与网页地址：绝对地址原样返回，相对路径接在保存的 Host（没有时用清单里的服务器地址）之后
 */
public final class URLPath {
    public static String getURLPath(String path) {
        if (StringUtils.isEmpty(path) || Uri.parse(path).getScheme() != null) {
            return path;
        }
        String host = SharedPreferencesUtils.getString(Constants.Keys.Host, null);
        if (StringUtils.isEmpty(host)) {
            host = AppConfig.getServerUrl();
        }
        // With host "h/" and path "api/x", the slash is removed and then added back once, giving
        // "h/api/x"; path "/api/x" gives the same result.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return path.startsWith("/") ? host + path : host + "/" + path;
    }
}
