/*
 * Wraps the SDK's downloader manager in a lazily created singleton that holds one DownloadListener
 * and forwards each downloader's progress, failure, success and speed events to it. Callers set
 * the listener, then call startDownload. The listener field is read only when an event fires, so
 * replacing it redirects events from downloads that are already running. The context passed to the
 * first getInstance call is the one used to start every download.
 */
package com.example.polyv_package.down;

import android.content.Context;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;

public class DownloadManager {
    private static DownloadManager instance;
    private DownloadListener listener;
    private Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    // Only the first caller's context is stored; contexts passed to later calls
                    // are ignored.
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    public PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        // Uses the same vid, bitrate and 0 arguments as startDownload.
        return PolyvDownloaderManager.getPolyvDownloader(vid, bitrate,0);
    }


    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload(String vid, int bitrate) {
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate,0);
        
        // Speed events go through notifySpeed, which applies the same null check as the progress
        // callbacks.
        downloader.setPolyvDownloadSpeedListener(speed -> notifySpeed(speed));
        downloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
            @Override
            public void onDownload(long current, long total) {
                // Events that fire while no listener is set are dropped.
                if (listener != null) {
                    listener.onDownload(current, total);
                }
            }

            @Override
            public void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason) {
                if (listener != null) {
                    listener.onDownloadFail(errorReason);
                }
            }

            @Override
            public void onDownloadSuccess(int fileType) {
                if (listener != null) {
                    listener.onDownloadSuccess(fileType);
                }
            }
        });
        // Starts with the context captured when the singleton was created.
        downloader.start(context);
    }


    private void notifySpeed(int speed) {
        if (listener != null) {
            listener.onSpeed(speed);
        }
    }
}
