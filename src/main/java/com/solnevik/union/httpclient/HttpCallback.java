package com.solnevik.union.httpclient;

import android.os.Message;

/**
 * Answers of a backend request, on the main thread: onStart, then operationWin (message.obj the
 * JSON object, arg1 the request id, arg2 the backend's code) or serviceExceptionError (type and
 * message.what 1: no network; 2: the backend's text in message.obj), then onFinish. Elsewhere type
 * is the request id.
 */
public interface HttpCallback {
    void onStart(int type);

    void operationWin(int type, Message message);

    void onFinish(int type);

    void serviceExceptionError(int type, Message message);
}
