/*
 * Shows one page whose URL arrives in the KEY_REQUEST_URL intent extra, with a loading indicator
 * and a title bar. The WebViewClient hides the indicator when loading finishes or fails, and
 * copies the page title into the title view. SplashActivity uses it to open links tapped in the
 * privacy page, and the close button finishes it.
 */
package com.tordarex.muyi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.view.LoadingView;

public class WebActivity extends BaseActivity {
    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Callers store the URL to open under this key.
     */
    public static final String KEY_REQUEST_URL = "REQUEST_URL";
    private String requestUrl;

    private WebView webView;

    private LoadingView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mLoading = findViewById(R.id.web_loading);

        webView = findViewById(R.id.wv_content);
        // No shouldOverrideUrlLoading override is given, so links inside the page load in this
        // same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title view is changed only when the page has a non-empty title; otherwise
                // the layout's text stays.
                if (StringUtils.isNotEmpty(view.getTitle())) {
                    ((TextView)findViewById(R.id.tv_title)).setText(view.getTitle());
                }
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

        requestUrl = getIntent().getStringExtra(KEY_REQUEST_URL);
        // With no URL or an empty one, nothing is loaded, but the loading indicator below is still
        // shown.
        if (StringUtils.isNotEmpty(requestUrl)) {
            webView.loadUrl(requestUrl);
        }
        mLoading.show();
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });

    }

}
