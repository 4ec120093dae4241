/*
 * Gates startup on a stored privacy-consent flag, then fetches app configuration from the server
 * and hands off to MainActivity. onCreate either shows the privacy dialog or goes straight to
 * init; agreeing stores the flag, starts the Mob and JPush SDKs, then continues into the same
 * request. request fills the static AppUtils fields from the response, saves the host, and waits
 * out the rest of a minimum splash time before launching. Declining shows a tip dialog that either
 * reopens the privacy dialog or ends the process.
 */
package com.tordarex.muyi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.model.Ad;
import com.tordarex.muyi.model.App;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.model.Tabs;
import com.tordarex.muyi.network.RequestClient;
import com.tordarex.muyi.network.Response;
import com.tordarex.muyi.util.AppConfig;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.URLPath;
import com.tordarex.muyi.view.LoadingView;
import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Minimum splash duration in milliseconds, measured from requestBeginTime rather than from
     * onCreate.
     */
    private int splashTime = 2000;
    /**
     * Reset on every call to request, so a retry after a failure starts a new minimum-time window.
     */
    private long requestBeginTime;

    private Dialog mPrivacyDialog;
    private Dialog mPrivacyTipDialog;
    private LoadingView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The flag defaults to false, so a first launch or cleared app data shows the dialog; once
        // it is stored, only init runs here.
        if (!SharedPreferencesUtils.getBoolean("AgreePrivacy", false)) {
            showPrivacy();
        } else {
            init();
        }
    }

    private void init() {
        request();
    }

    private void request() {
        requestBeginTime = System.currentTimeMillis();
        String url = URLPath.getURLPath("/ComPublic/app/info");
        Map<String, Object> params = new HashMap<>();
        params.put("OS", "Android");
        // Extra parameters from AppConfig are parsed as a JSON object and merged after the OS
        // entry, so a key named OS in them would replace "Android".
        if (StringUtils.isNotEmpty(AppConfig.getUrlParams())) {
            JSONObject jsonObject = JSONObject.parseObject(AppConfig.getUrlParams());
            if (jsonObject != null) {
                params.putAll(jsonObject);
            }
        }
        RequestClient.defaultClient().post(url, params, new RequestClient.ResponseHandler() {
            @Override
            public void completed(Response response, Exception ex) {
                // A transport failure shows a retry dialog; its button calls request again, and
                // each failure builds a new dialog.
                if (ex != null) {
                    ex.printStackTrace();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                    dialog.setTitle("网络请求失败");
                    dialog.setMessage("请检查您的网络重新加载");
                    dialog.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request();
                        }
                    });
                    dialog.show();
                    return;
                }
                // A non-zero code is treated as a server-side failure, and the server's own
                // message is shown with the same retry button.
                if (response.getCode() != 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                    dialog.setTitle("网络请求失败");
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request();
                        }
                    });
                    dialog.show();
                    return;
                }

                // 同步获取 JPush ID
                Log.i(TAG, "[JPush] 接收Registration Id : " + JPushInterface.getRegistrationID(AppUtils.getContext()));

                // Each section is cast to JSONObject and converted into a static AppUtils field
                // for later screens to read; the next lines dereference AppUtils.app, so the
                // response must contain an App section.
                Map<String, Object> result = response.getData();
                AppUtils.app = JSONObject.toJavaObject((JSONObject) result.get("App"), App.class);
                AppUtils.ad = JSONObject.toJavaObject((JSONObject) result.get("Ad"), Ad.class);
                AppUtils.cover = JSONObject.toJavaObject((JSONObject) result.get("Cover"), Cover.class);
                AppUtils.tabs = JSONObject.toJavaObject((JSONObject) result.get("Tab"), Tabs.class);

                SharedPreferencesUtils.putString("Host", AppUtils.app.getHost());
                // Example: if the request took 600 ms, lanuchMain is posted 1400 ms later; if it
                // took 2500 ms, it runs at once.
                long offset = System.currentTimeMillis() - requestBeginTime;
                if (offset < splashTime) {
                    // The no-argument Handler binds to the looper of the thread running this
                    // callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lanuchMain();
                        }
                    }, splashTime - offset);
                } else {
                    lanuchMain();
                }
            }
        });
    }

    /**
     * Finishing after startActivity removes the splash from the back stack, so Back from
     * MainActivity does not return here; any exception is only logged.
     */
    private void lanuchMain() {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog and its WebView are built once and reused on later calls, for example when the
     * tip dialog's button reopens it.
     */
    public void showPrivacy() {
        if (mPrivacyDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
            mLoading = view.findViewById(R.id.web_loading);
            WebView webView = view.findViewById(R.id.wv_content);
            webView.setWebViewClient(new WebViewClient() {

                // Both overloads cover the older and newer WebView callbacks; links tapped inside
                // the privacy page open in WebActivity and are never loaded inside the dialog.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra(WebActivity.KEY_REQUEST_URL, url);
                    startActivity(intent);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra(WebActivity.KEY_REQUEST_URL, request.getUrl().toString());
                    startActivity(intent);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The loading view is hidden when the page finishes or on either error
                    // callback, so a failed load does not leave the indicator spinning.
                    mLoading.hide();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    mLoading.hide();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    mLoading.hide();
                }

            });

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.loadUrl(AppConfig.getPrivacyUrl());
            mLoading.show();

            // Not cancelable, so Back and outside taps cannot dismiss it; the user must agree or
            // disagree. The size is applied after show: on a 1080x2340 screen the dialog becomes
            // 864x1170.
            mPrivacyDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();
            //设置宽度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = mPrivacyDialog.getWindow().getAttributes();
            params.width = dm.widthPixels * 4 / 5;
            params.height = dm.heightPixels * 1 / 2;
            mPrivacyDialog.getWindow().setAttributes(params);
            mPrivacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            mPrivacyDialog.show();
        }
    }

    /**
     * The stored flag makes later launches skip the dialog. SDK consent and JPush init run before
     * init, so JPush is started by the time request reads the registration ID.
     */
    public void onClickAgree(View view) {
        SharedPreferencesUtils.putBoolean("AgreePrivacy", true);
        mPrivacyDialog.dismiss();
        // 通知组件提交处理结果
        MobSDK.submitPolicyGrantResult(true);
        // 调试标志
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        init();
    }

    /**
     * Declining stores nothing, so the privacy dialog appears again on the next launch.
     */
    public void onClickDisagree(View view) {
        mPrivacyDialog.dismiss();
        showPrivacyTip();
    }

    public void showPrivacyTip() {
        if (mPrivacyTipDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_tip, null);
            mPrivacyTipDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();
            //设置宽度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = mPrivacyTipDialog.getWindow().getAttributes();
            params.width = dm.widthPixels * 4 / 5;
            // Same sizing as the privacy dialog but a quarter of the screen height, e.g. 585 px on
            // a 2340 px screen.
            params.height = dm.heightPixels * 1 / 4;
            mPrivacyTipDialog.getWindow().setAttributes(params);
            mPrivacyTipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            mPrivacyTipDialog.show();
        }
    }

    /**
     * Returns to the privacy dialog, reusing the existing instance and its already loaded page.
     */
    public void onAgainView(View view) {
        mPrivacyTipDialog.dismiss();
        showPrivacy();
    }

    /**
     * finish is followed by killing the process, so nothing keeps running after the user declines.
     */
    public void onClickExitApp(View view) {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
