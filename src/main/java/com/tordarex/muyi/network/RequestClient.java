/*
 * Posts JSON request bodies through one shared OkHttpClient and tracks at most one call per URL,
 * so a new post to a URL cancels the earlier call first. OkHttp runs the callbacks on its own
 * threads. Each callback parses or forwards the outcome, posts ResponseHandler.completed to the
 * main looper, and then removes the URL from operateCaches unless a newer call has taken it.
 */
package com.tordarex.muyi.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestClient {

    private static RequestClient singleton;
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Maps a URL to its latest Call so that a repeated post can cancel it. Entries are removed
     * when a callback finishes.
     */
    private Map<String, Call> operateCaches = new HashMap<>();

    public static RequestClient defaultClient() {
        // Double-checked lazy creation. The outer check skips locking once the instance exists,
        // and the inner check stops two threads that both saw null from each building one.
        if (singleton == null) {
            synchronized (RequestClient.class) {
                if (singleton == null) {
                    singleton = new RequestClient();
                }
            }
        }
        return singleton;
    }

    public void post(String url, Map<String, Object> params, ResponseHandler handler) {
        Call resultCall = operateCaches.get(url);
        if (resultCall != null) {
            // Cancelling makes OkHttp report the old call through onFailure, so the earlier
            // handler still gets completed(null, e) with an IOException.
            resultCall.cancel();
            synchronized (this) {
                operateCaches.remove(url);
            }
        }

        // fastjson serializes the params map into the body; for example, a map holding page=1 is
        // sent as {"page":1} with a JSON content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject.toJSONString(params));
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        resultCall = httpClient.newCall(request);
        resultCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (handler != null) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.completed(null, e);
                        }
                    });
                }

                synchronized (RequestClient.this) {
                    if (operateCaches.get(url) == call) {
                        operateCaches.remove(url);
                    }
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read and parsed on the OkHttp thread, so only the finished Response
                // object crosses to the main thread. An error status, or a body that is no
                // Response object, goes to onFailure instead.
                final Response resp;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    resp = JSONObject.parseObject(response.body().string(), Response.class);
                    if (resp == null) {
                        throw new IOException("Empty response");
                    }
                } catch (Exception e) {
                    response.close();
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                }
                if (handler != null) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.completed(resp, null);
                        }
                    });
                }

                synchronized (RequestClient.this) {
                    if (operateCaches.get(url) == call) {
                        operateCaches.remove(url);
                    }
                }
            }
        });

        // The call is recorded only after enqueue, so a later post to the same URL finds it and
        // cancels it.
        if (resultCall != null) {
            synchronized (this) {
                operateCaches.put(url, resultCall);
            }
        }
    }

    /**
     * On success, completed receives the parsed Response and a null exception. On failure, it
     * receives null and the IOException. Both paths post it to the main looper.
     */
    public interface ResponseHandler {
        void completed(Response reponse, Exception e);
    }
}
