/*
 * Stand-in for the share SDK's WechatHandlerActivity (cn.sharesdk.wechat.utils): the plain
 * Activity that WeChat's answers are delivered to.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
