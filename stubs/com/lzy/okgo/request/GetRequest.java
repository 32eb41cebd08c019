// Replacement for OkGo's GET request (not served), executed through OkHttp.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds a GET from the URL, query parameters and headers and runs it on OkGo's shared client. A
 * network failure is retried up to the retry count, and a cancelled call reports nothing. Each
 * outcome reaches the callback on the main thread as onSuccess or onError, then onFinish.
 */
public class GetRequest<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final HttpUrl.Builder url;
    private final Request.Builder request = new Request.Builder();
    private Object tag;

    public GetRequest(String url) {
        this.url = HttpUrl.get(url).newBuilder();
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> params(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) url.addQueryParameter(param.getKey(), param.getValue());
        }
        return this;
    }

    public GetRequest<T> headers(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) request.header(header.getKey(), header.getValue());
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart();
        enqueue(request.url(url.build()).tag(tag).build(), callback, OkGo.getInstance().getRetryCount());
    }

    private void enqueue(final Request built, final AbsCallback<T> callback, final int retriesLeft) {
        OkGo.getInstance().getOkHttpClient().newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retriesLeft > 0) {
                    enqueue(built, callback, retriesLeft - 1);
                } else {
                    deliver(callback, new Response<T>(null, 0, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    T body = callback.convertResponse(response);
                    result = new Response<>(body, response.code(), response.isSuccessful() ? null : new IllegalStateException("HTTP " + response.code()));
                } catch (Throwable e) {
                    result = new Response<>(null, response.code(), e);
                } finally {
                    response.close();
                }
                if (!call.isCanceled()) deliver(callback, result);
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
