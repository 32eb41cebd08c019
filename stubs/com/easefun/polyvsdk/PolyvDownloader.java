// Stand-in for the Polyv video SDK's downloader (vendor SDK, not served): downloads one video at one
// bitrate from the stand-in backend (the setting backend.url, its file files/<vid>_<bitrate>.mp4)
// into the SDK's download folder, on its own thread, and reports progress, speed (bytes a second),
// success or the failure reason on the main thread. A stopped download starts again from the start.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvDownloader {
    private static final String TAG = "PolyvDownloader";
    private final String vid;
    private final int bitrate;
    private final int fileType;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IPolyvDownloaderProgressListener2 progressListener;
    private SpeedListener speedListener;
    private volatile Thread thread;

    public interface SpeedListener {
        void onSpeed(int speed);
    }

    PolyvDownloader(String vid, int bitrate, int fileType) {
        this.vid = vid;
        this.bitrate = bitrate;
        this.fileType = fileType;
    }

    /** The file of a video at a bitrate, on the server and in the download folder. */
    public static String fileName(String vid, int bitrate) {
        return vid + "_" + bitrate + ".mp4";
    }

    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener) {
        progressListener = listener;
    }

    public void setPolyvDownloadSpeedListener(SpeedListener listener) {
        speedListener = listener;
    }

    public synchronized void start(Context context) {
        if (thread != null) return;
        thread = new Thread(this::download, TAG + "-" + vid);
        thread.start();
    }

    public synchronized void stop() {
        thread = null;
    }

    /** Stops the download and removes its file. */
    public void delete() {
        stop();
        File file = file(".mp4");
        if (file != null) {
            file.delete();
            file(".part").delete();
        }
    }

    private File file(String ending) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        return dir == null ? null : new File(dir, fileName(vid, bitrate).replace(".mp4", ending));
    }

    private void download() {
        Thread self = Thread.currentThread();
        File part = file(".part");
        if (part == null) {
            fail(self, ErrorType.DOWNLOAD_DIR_NOT_SET);
            return;
        }
        try {
            // The client's userId and tokens play no part here: unlike the vendor SDK, which
            // fetches the video from its own servers for the configured account, the address comes
            // only from the backend.url setting.
            URL url = new URL(new URL(System.getProperty("backend.url")), "files/" + fileName(vid, bitrate));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail(self, ErrorType.VIDEO_NOT_FOUND);
                return;
            }
            long total = connection.getContentLengthLong();
            long started = System.nanoTime();
            long lastSpeed = started;
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = open(part)) {
                if (out == null) {
                    fail(self, ErrorType.WRITE_FILE_ERROR);
                    return;
                }
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) != -1 && thread == self; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.nanoTime();
                    long done = current;
                    main.post(() -> progressListener.onDownload(done, total));
                    if (now - lastSpeed >= 1_000_000_000L || done == total) {
                        int speed = (int) Math.min(Integer.MAX_VALUE, done * 1_000_000_000L / Math.max(1, now - started));
                        lastSpeed = now;
                        main.post(() -> speedListener.onSpeed(speed));
                    }
                }
            }
            if (thread != self) return;
            if (!part.renameTo(file(".mp4"))) {
                fail(self, ErrorType.WRITE_FILE_ERROR);
                return;
            }
            PolyvCommonLog.d(TAG, vid + " downloaded, " + current + " bytes");
            finish(self);
            main.post(() -> progressListener.onDownloadSuccess(fileType));
        } catch (IOException e) {
            PolyvCommonLog.d(TAG, vid + ": " + e);
            fail(self, ErrorType.NETWORK_ERROR);
        }
    }

    private static OutputStream open(File file) {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    private synchronized void finish(Thread self) {
        if (thread == self) thread = null;
    }

    private void fail(Thread self, ErrorType type) {
        finish(self);
        main.post(() -> progressListener.onDownloadFail(new PolyvDownloaderErrorReason(type)));
    }
}
