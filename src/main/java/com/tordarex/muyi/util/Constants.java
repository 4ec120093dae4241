/*
 * Gathers shared constants: intent actions for app broadcasts, SharedPreferences key names, the
 * action names of the in-app protocol with its prefix, permission request codes, the app's own
 * payment state codes, and Alipay result status strings. They are compile-time constants, so
 * classes that use them copy the values in when compiled and must be rebuilt after a change.
 */
package com.tordarex.muyi.util;

public class Constants {
    /**
     * 应用标识
     */
    public static class Keys {
        /**
         * Action strings for broadcasts. Sender and receiver must use the same constant, because
         * an action is matched by its exact string.
         */
        public static final String LOAD_TAB_ACTION = "com.tordarex.load.tab";
        public static final String PAY_ACTION = "com.tordarex.pay";
        public static final String WX_MINIPROGRAM_ACTION = "com.tordarex.wx.miniprogram";
        public static final String SHARE_WECHAT_ACTION = "com.tordarex.share.wechat";

        /**
         * Key names for stored values. GuideFragment writes the cover version under CoverVer
         * through SharedPreferencesUtils.putInt, so it must be read back as an int.
         */
        public static final String Host = "Host";
        public static final String CoverVer = "CoverVer";
        public static final String Tab = "Tab";
        public static final String AgreePrivacy = "AgreePrivacy";
        public static final String AdShowTime = "AdShowTime";
    }

    /**
     * 协议标识
     */
    public static final String PROTOCOL_PREFIX = "mynet";

    /**
     * Action names that go with PROTOCOL_PREFIX. All the values are distinct, and a constant's
     * name does not always match its value; for example, PROTOCOL_OPENDOC holds OpenDocument.
     */
    public static final String PROTOCOL_TEL = "Tel";
    public static final String PROTOCOL_SMS = "Sms";
    public static final String PROTOCOL_CLIPBOARD = "Clipboard";
    public static final String PROTOCOL_OPENDOC = "OpenDocument";
    public static final String PROTOCOL_DEVICE = "Device";
    public static final String PROTOCOL_MESSAGENUM = "MessageNum";
    public static final String PROTOCOL_ALIPAY = "AliPay";
    public static final String PROTOCOL_TENPAY = "TenPay";
    public static final String PROTOCOL_UPLOAD = "Upload";
    public static final String PROTOCOL_NAVMINIPROGRAM = "NavigateToMiniProgram";
    public static final String PROTOCOL_SHAREMINIPROGRAM = "ShareMiniProgram";
    public static final String PROTOCOL_SHARELINK = "ShareLink";
    public static final String PROTOCOL_SHAREIMAGE = "ShareImage";
    public static final String PROTOCOL_PREVIEWIMAGE = "PreviewImage";
    public static final String PROTOCOL_SETTAB = "SetTab";
    public static final String PROTOCOL_NAV = "Nav";
    public static final String PROTOCOL_CHOOSEIMAGE = "ChooseImage";
    public static final String PROTOCOL_SAVETOALBUM = "SaveToAlbum";


    /**
     * 授权返回码
     */
    public static class RequestPermissionCode {
        /**
         * 写入存储卡权限请求码
         */
        public static final int REQUEST_WRITE_STORAGE = 167;

        /**
         * 读取存储卡权限请求码
         */
        public static final int REQUEST_READ_STORAGE = 696;

        /**
         * 照相机权限请求码
         */
        public static final int REQUEST_CAMERA = 518;

        /**
         * 拨打电话权限请求码
         */
        public static final int REQUEST_CALL_PHONE = 333;
    }

    /**
     * 支付状态码
     */
    public static class PayState {
        /**
         * The app's own payment outcome codes, kept separate from the Alipay strings below.
         */
        public static final int Success = 1;
        public static final int Fail = 2;
        public static final int UserCancel = 3;
    }

    /**
     * 支付宝支付状态码
     */
    public static class AlipayResultStatus {
        /**
         * These are strings, so they must be compared with equals rather than ==. Doing is a
         * separate state, neither Success nor PayFailed.
         */
        public static final String Success = "9000";
        public static final String Doing = "8000";
        public static final String PayFailed = "4000";
        public static final String UserCancel = "6001";
        public static final String NetworkError = "6002";
    }
}
