/*
 * Reads app settings from the manifest's application meta-data through AppUtils.getMetaData. Each
 * getter returns the string stored under its key, or null when that key is absent.
 */
package com.tordarex.muyi.util;

/**
 * 应用配置
 */
public final class AppConfig {
    /**
     * These key strings must match the meta-data names in the manifest exactly, spelling included.
     */
    private static final String KEY_WECHATAPPID = "WechatAppId";
    private static final String KEY_WECHATAPPSECERT = "WechatAppSecert";
    private static final String KEY_PRIVACYURL = "PrivacyUrl";
    private static final String KEY_URLPARAMS = "UrlParams";
    private static final String KEY_TENANTID = "TenantId";
    private static final String KEY_SERVERURL = "ServerUrl";

    /**
     * 后台租户Id
     */
    @Deprecated
    public static String getTenantId() {
        return AppUtils.getMetaData(KEY_TENANTID);
    }

    /**
     * 微信AppId
     */
    public static String getWechatAppId() {
        return AppUtils.getMetaData(KEY_WECHATAPPID);
    }

    /**
     * 微信AppSecert：只留在服务端，清单不带它，故客户端读到 null
     */
    public static String getWechatAppSecert() {
        return AppUtils.getMetaData(KEY_WECHATAPPSECERT);
    }

    /**
     * 隐私协议地址
     */
    public static String getPrivacyUrl() {
        // An empty or missing value falls back to the built-in agreement address.
        String agreeUrl = AppUtils.getMetaData(KEY_PRIVACYURL);
        if (StringUtils.isEmpty(agreeUrl)) {
            return "https://www.privacy.example/app/#/home/userAgree";
        }
        return agreeUrl;
    }

    /**
     * 服务器地址，未保存 Host 时相对路径以它为前缀
     */
    public static String getServerUrl() {
        return AppUtils.getMetaData(KEY_SERVERURL);
    }

    /**
     * url中的自定义参数
     */
    public static String getUrlParams() {
        return AppUtils.getMetaData(KEY_URLPARAMS);
    }

}
