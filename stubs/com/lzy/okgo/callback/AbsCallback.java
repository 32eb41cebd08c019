// Replacement for OkGo's callback base (not served). convertResponse runs on OkHttp's thread and
// turns every HTTP answer into the body; the other methods run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart() {
    }

    public abstract void onSuccess(Response<T> response);

    /** A network failure, a failed conversion, or an HTTP answer other than 2xx (with its body). */
    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
