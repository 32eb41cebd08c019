/*
 * Builds the full URL, runs an OkGo GET that reads the body as text, and turns each outcome into
 * HttpCallback calls with a Message carrying the request id in arg1. A body that parses as JSON
 * counts as success whatever its code. A body that isn't JSON, or a failed call, goes to
 * serviceExceptionError.
 */
package com.solnevik.union.httpclient;

import android.os.Message;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.solnevik.union.base.network.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sends backend requests through OkGo and answers the HttpCallback.
 */
public class RequestHelper {
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_SERVICE = 2;

    /**
     * A GET of url (relative to ApiUrls' base unless absolute) with the params and headers given;
     * tag lets OkGo cancel it.
     */
    public static void get(Object tag, final int requestId, String url, Map<String, String> params,
                           Map<String, String> headers, final HttpCallback callback) {
        String fullUrl = url.startsWith("http") ? url : ApiUrls.getBaseUrl() + url;
        OkGo.<String>get(fullUrl).tag(tag).params(params).headers(headers).execute(new AbsCallback<String>() {
            @Override
            public String convertResponse(okhttp3.Response response) throws IOException {
                return response.body().string();
            }

            @Override
            public void onStart() {
                callback.onStart(requestId);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Taken from Android's message pool rather than newly allocated.
                Message message = Message.obtain();
                message.arg1 = requestId;
                try {
                    JSONObject json = new JSONObject(response.body());
                    message.obj = json;
                    // 0 when the field is absent. Callers compare it with ApiResponseCode, where
                    // 200 is success.
                    message.arg2 = json.optInt("code");
                    callback.operationWin(requestId, message);
                } catch (JSONException e) {
                    message.what = ERROR_SERVICE;
                    message.obj = response.body();
                    // The first argument is the error kind, not requestId, which stays in arg1.
                    callback.serviceExceptionError(message.what, message);
                }
            }

            @Override
            public void onError(Response<String> response) {
                Message message = Message.obtain();
                message.arg1 = requestId;
                // An IOException is read as no network. Anything else is a service error carrying
                // the HTTP status in arg2 and the body in obj.
                if (response.getException() instanceof IOException) {
                    message.what = ERROR_NO_NETWORK;
                } else {
                    message.what = ERROR_SERVICE;
                    message.arg2 = response.code();
                    message.obj = response.body();
                }
                callback.serviceExceptionError(message.what, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish(requestId);
            }
        });
    }
}
