// Stand-in for the Polyv video SDK's storage mount info (vendor SDK, not served): loads whether the
// external storage is mounted and then answers on the main thread.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

public class PolyvDevMountInfo {
    private static final PolyvDevMountInfo INSTANCE = new PolyvDevMountInfo();
    private boolean sdCardAvailable;

    public interface OnLoadCallback {
        void callback();
    }

    public static PolyvDevMountInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OnLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            callback.callback();
        });
    }

    public boolean isSDCardAvaiable() {
        return sdCardAvailable;
    }
}
