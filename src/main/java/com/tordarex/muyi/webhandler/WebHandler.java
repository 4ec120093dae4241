/*
 * Routes custom-scheme URLs from a web page to native actions. The URL host selects a registered
 * WebAction class, and each request gets a new instance. That instance is filled with the Data
 * query parameter parsed as JSON, the Callback parameter, the fragment, the web view and the
 * sender, and then handle() runs. Actions that report non-automatic completion are filed under
 * their sender, so the activity and permission results the host forwards reach them; completing an
 * action removes it again. One shared instance is created lazily by handler().
 */
package com.tordarex.muyi.webhandler;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

public class WebHandler implements WebAction.WebActionCallback {
    private static final String TAG = WebHandler.class.getSimpleName();

    public final static String MYWebScheme = "mynet";   //mynet:

    /**
     * volatile makes the double-checked creation in handler() publish a fully built instance to
     * other threads.
     */
    private static volatile WebHandler mHandler;

    /**
     * Maps a host name to an action class; registering the same host again replaces the earlier
     * class.
     */
    private Map<String, Object> handlers;
    /**
     * Maps a sender to its list of WebActions still waiting for results; a key exists only between
     * addDelegate and removeDelegate.
     */
    private Map<Object, Object> delegates;
    private String handlerScheme;

    public WebHandler() {
        // Chains to the scheme constructor first, so both maps exist before the built-in hosts are
        // registered.
        this(WebHandler.MYWebScheme);

        registerHandler("Nav", NavigationAction.class);
        registerHandler("Clipboard", ClipboardAction.class);
        registerHandler("Device", DeviceAction.class);
        registerHandler("MessageNum", MessageNumAction.class);
        registerHandler("OpenDocument", OpenDocumentAction.class);
        registerHandler("PreviewImage", PreviewImageAction.class);
        registerHandler("SetTab", SetTabAction.class);
        registerHandler("Sms", SmsAction.class);
        registerHandler("Tel", TelAction.class);
        registerHandler("SaveToAlbum", SaveToAlbumAction.class);
        registerHandler("ChooseImage", ChooseImageAction.class);
        registerHandler("ShareLink", ShareLinkAction.class);
        registerHandler("ShareImage", ShareImageAction.class);
        registerHandler("ShareMiniProgram", ShareMiniProgramAction.class);
        registerHandler("Upload", UploadAction.class);

        registerHandler("AliPay", AliPayAction.class);
        registerHandler("TenPay", TenPayAction.class);
        registerHandler("NavigateToMiniProgram", NavMiniProgramAction.class);
        registerHandler("ScanCode", ScanCodeAction.class);
    }

    public WebHandler(String handlerScheme) {
        this.handlerScheme = handlerScheme;
        handlers = new HashMap<>();
        delegates = new HashMap<>();
    }

    public boolean canHandleURL(Uri uri) {
        // The scheme is compared without regard to case, so MYNET also matches.
        return (uri != null && uri.getScheme().equalsIgnoreCase(handlerScheme));
    }

    public boolean handleURL(Uri uri) {
        // Without a sender, no action is filed for forwarded results.
        return handleURL(uri, null, null, null);
    }
    public boolean handleURL(Uri uri, SupportFragment fragment, WebView webView, Object sender) {
        String handlerName = uri.getHost();
        // An unregistered host returns false without creating anything.
        Class handlerClazz = (Class)handlers.get(handlerName);
        if (handlerClazz != null) {
            String data = uri.getQueryParameter("Data");
            String callback = uri.getQueryParameter("Callback");
            WebAction webAction = null;
            try {
                // Uses the no-argument constructor; if the instance cannot be created, the error
                // is only printed and the method returns false.
                webAction = (WebAction)handlerClazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (webAction != null) {
                webAction.setDelegate(this);
                webAction.setSender(sender);
                webAction.setTargetFragment(fragment);
                webAction.setTargetWebView(webView);
                webAction.setData(JSONObject.parseObject(data));
                webAction.setCallback(callback);

                // Filing needs a sender, and addDelegateAction only adds to a list that
                // addDelegate already created, so an action from an unregistered sender receives
                // no forwarded results.
                if (sender != null)
                {
                    if (!webAction.isAutomaticCompletion())
                        addDelegateAction(webAction);
                }
                // Filing happens before handle(), so an action that completes synchronously inside
                // handle() is found and removed again instead of staying in the list.
                webAction.handle();
                return true;
            }
        }

        return false;
    }

    public void addDelegate(Object sender) {
        if (!delegates.containsKey(sender)) {
            delegates.put(sender, new ArrayList<WebAction>());
        }
    }
    public void removeDelegate(Object sender) {
        if (delegates.containsKey(sender)) {
            delegates.remove(sender);
        }
    }
    private void addDelegateAction(WebAction action) {
        // The sender is read back through the action's weak reference; if it has been collected,
        // the lookup key is null.
        List<WebAction> actions = (List<WebAction>)delegates.get(action.getSender());
        // The contains check keeps an action from being filed twice.
        if (actions != null && !actions.contains(action)) {
            actions.add(action);
        }
    }
    private void removeDelegateAction(WebAction action) {
        List<WebAction> actions = (List<WebAction>)delegates.get(action.getSender());
        if (actions != null && actions.contains(action)) {
            actions.remove(action);
        }
    }

    /**
     * clazz must be a WebAction subclass with an accessible no-argument constructor, because
     * handleURL instantiates it and casts the result.
     */
    public void registerHandler(String urlHost, Class clazz) {
        handlers.put(urlHost, clazz);
    }

    @Override
    public void onActionCompleted(WebAction action) {
        removeDelegateAction(action);
    }

    public void onActivityResult(Object sender, int requestCode, int resultCode, Intent data) {
        List<WebAction> registered = (List<WebAction>)delegates.get(sender);
        if (registered == null) return;
        // Iterates over a copy because an action may call actionCompleted during the callback,
        // which removes it from the live list.
        List<WebAction> actions = new ArrayList<>(registered);
        if (actions.size() > 0) {
            for (WebAction action : actions) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onRequestPermissionsResult(Object sender, int requestCode, String[] permissions, int[] grantResults) {
        List<WebAction> registered = (List<WebAction>)delegates.get(sender);
        if (registered == null) return;
        // Copies the list for the same reason as onActivityResult.
        List<WebAction> actions = new ArrayList<>(registered);
        if (actions.size() > 0) {
            for (WebAction action : actions) {
                action.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The unsynchronised check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static WebHandler handler() {
        if (mHandler == null) {
            synchronized (WebHandler.class) {
                if (mHandler == null) {
                    mHandler = new WebHandler();
                }
            }
        }
        return mHandler;
    }
}
