package com.example.polyv_package.utils;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * Logs why a video download failed, with the reason's code.
 */
public class ErrorLogger {
    private static final String TAG = "PolyvDownload";

    public static void logError(PolyvDownloaderErrorReason.ErrorType type) {
        Log.e(TAG, "下载失败: " + type + " (" + type.getCode() + ")");
    }
}
