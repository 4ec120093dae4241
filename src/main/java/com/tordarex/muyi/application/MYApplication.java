/*
 * Application entry point: it keeps the application context in a static field, creates and
 * registers the WeChat API object in AppUtils.WXAPI on every launch, and starts push only after
 * the user has agreed to the privacy terms.
 */
package com.tordarex.muyi.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.muyi.util.AppConfig;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MYApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so that code with no Context of its own can reach one through
        // getAppContext.
        appContext = getApplicationContext();

        // Other code reads AppUtils.WXAPI, so it must be created here before any activity runs.
        AppUtils.WXAPI = WXAPIFactory.createWXAPI(this, AppConfig.getWechatAppId(), true);
        AppUtils.WXAPI.registerApp(AppConfig.getWechatAppId());

        // 同意隐私协议之后的启动：推送与 SplashActivity.onClickAgree 一样开启
        if (SharedPreferencesUtils.getBoolean(Constants.Keys.AgreePrivacy, false)) {
            // Debug mode is switched on every time push starts.
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
    }
}
