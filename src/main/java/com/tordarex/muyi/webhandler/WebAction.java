/*
 * Base class for a native action that a web page invokes. A dispatcher fills in the request data,
 * the JavaScript callback name, the target fragment and the web view, then calls handle(), which
 * subclasses override. Results go back to the page as a script call such as cb({...}), run in the
 * target web view; evaluateCallbackWithResp serialises a Resp to JSON first. The delegate and the
 * sender are held weakly, so an action never keeps them alive, and actionCompleted tells the
 * delegate that the action is done.
 */
package com.tordarex.muyi.webhandler;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.StringUtils;

import java.lang.ref.WeakReference;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * web执行的动作基类
 */
public class WebAction {

    private static final String TAG = WebAction.class.getSimpleName();

    /**
     * Notified by actionCompleted; the dispatcher implements it to drop the finished action from
     * its per-sender list.
     */
    public interface WebActionCallback {
        void onActionCompleted(WebAction action);
    }

    //delegate action完成时调用
    private WeakReference<WebActionCallback> delegate;
    /**
     * Key under which the dispatcher files actions that wait for activity or permission results;
     * because it is weak, getSender returns null once the object is collected.
     */
    private WeakReference<Object> sender;

    private JSONObject data;
    private String callback;
    private SupportFragment targetFragment;
    private WebView targetWebView;

    public WebActionCallback getDelegate() {
        if (delegate != null) return delegate.get();
        return null;
    }
    /**
     * Passing null clears the delegate, while setSender ignores null and keeps any earlier sender.
     */
    public void setDelegate(WebActionCallback delegate) {
        if (delegate != null)
            this.delegate = new WeakReference<>(delegate);
        else
            this.delegate = null;
    }
    /**
     * 是否自动通知WebActionCallback完成
     * 1. 如果设置为自动,Action不会被加入delegate列表
     */
    public boolean isAutomaticCompletion() {
        // The base returns true, so the dispatcher never files these actions under their sender; a
        // subclass that needs forwarded activity or permission results must return false.
        return true;
    }
    public Object getSender() {
        if (sender != null) return sender.get();
        return null;
    }

    public void setSender(Object object) {
        if (object != null)
            this.sender = new WeakReference<>(object);
    }
    public JSONObject getData() {
        return data;
    }
    public void setData(JSONObject data) {
        this.data = data;
    }
    public String getCallback() {
        return callback;
    }
    public void setCallback(String callback) {
        this.callback = callback;
    }
    public SupportFragment getTargetFragment() {
        return targetFragment;
    }
    public void setTargetFragment(SupportFragment tartgetFragment) {
        this.targetFragment = tartgetFragment;
    }
    public WebView getTargetWebView() {
        return targetWebView;
    }
    public void setTargetWebView(WebView targetWebView) {
        this.targetWebView = targetWebView;
    }
    /**
     * Does nothing when no delegate was set or when it has already been collected.
     */
    public void actionCompleted() {
        if (getDelegate() != null)
            getDelegate().onActionCompleted(this);
    }
    //调用js的回调
    public void evaluateCallback() {
        evaluateCallbackWithResp(null);
    }

    public void evaluateCallbackSuccess() {
        Resp resp = Resp.success();
        evaluateCallbackWithResp(resp);
    }

    public void evaluateCallbackWithResp(final Resp resp) {
        // Without a callback name the page asked for no reply, so no script runs.
        if (StringUtils.isEmpty(callback)) return;
        // A null resp produces a call with no argument, for example cb().
        String data = resp != null ? JSONObject.toJSONString(resp) : null;
        evaluateFunction(callback, data);
    }

    public void evaluateFunction(String function) {
        this.evaluateFunction(function, null);
    }
    public void evaluateFunction(String function, String data) {
        //对于无返回值的函数调用,传递null或""
        String script = String.format("%s(%s)", function, StringUtils.isEmpty(data) ? "" : data);
        this.evaluateJavaScript(script);
    }
    public void evaluateJavaScript(final String script) {
        if (targetWebView == null) { return; }
        // evaluateJavascript exists from KITKAT on and reports the result, which is only logged;
        // older versions run the script through a javascript: URL and get no result back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            targetWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(TAG, "evaluateJavascript receive:" + value);
                }
            });
        }
        else
            targetWebView.loadUrl("javascript:" + script);
    }

    /**
     * Entry point that the dispatcher calls after every field is set; it is empty here.
     */
    public void handle() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
