/*
 * Shows one web page in a WebView that has JavaScript and DOM storage enabled. Links that
 * WebHandler accepts are stopped before navigation and handed to it, with this fragment as the
 * sender. The fragment adds itself to WebHandler as a delegate in onCreate and removes itself in
 * onDestroy. Activity and permission results for requests the fragment started itself go to
 * WebHandler with this fragment as the target. The page URL lives in the fragment arguments, so it
 * survives view recreation.
 */
package com.tordarex.muyi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordarex.muyi.webhandler.WebHandler;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * 一个网页；页面里的 mynet:// 链接交给 WebHandler，动作以本页为 sender
 */
public class WebFragment extends SwipeBackFragment {
    /**
     * Argument key holding the current page URL; both withUrl and loadUrl write it.
     */
    private static final String KEY_URL = "Url";

    private WebView webView;

    public static WebFragment newInstance(String url) {
        return withUrl(new WebFragment(), url);
    }

    /**
     * Generic so that subclasses such as TabFragment can share it and still get their own type
     * back.
     */
    static <T extends WebFragment> T withUrl(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebHandler.handler().addDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setBackgroundColor(0xFFFFFFFF);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Both overloads go to handleURL, so older and newer WebView versions intercept links the
        // same way.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleURL(view, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleURL(view, request.getUrl());
            }
        });
        // Reads from the arguments, which loadUrl keeps current, so a recreated view shows the
        // last URL loaded and not the first.
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    /**
     * Returning true cancels the WebView's own navigation; returning false lets the page load
     * normally.
     */
    private boolean handleURL(WebView view, Uri uri) {
        if (WebHandler.handler().canHandleURL(uri)) {
            // This fragment is passed in two argument positions, together with the WebView that
            // raised the link.
            WebHandler.handler().handleURL(uri, this, view, this);
            return true;
        }
        return false;
    }

    public void loadUrl(String url) {
        // The arguments are updated even before the view exists, so onCreateView will load this
        // URL.
        getArguments().putString(KEY_URL, url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebHandler.handler().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebHandler.handler().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // The fragment is removed as a delegate before its WebView is destroyed.
        WebHandler.handler().removeDelegate(this);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
