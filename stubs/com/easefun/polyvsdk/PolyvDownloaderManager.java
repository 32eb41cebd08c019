// Stand-in for the Polyv video SDK's downloader registry (vendor SDK, not served): one downloader
// for each video, bitrate and file type.
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<>();

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate, int fileType) {
        return downloaders.computeIfAbsent(vid + "_" + bitrate + "_" + fileType, key -> new PolyvDownloader(vid, bitrate, fileType));
    }

    /** Takes the downloader out of the registry (one for its file when none was made yet). */
    public static synchronized PolyvDownloader clearPolyvDownload(String vid, int bitrate, int fileType) {
        PolyvDownloader downloader = downloaders.remove(vid + "_" + bitrate + "_" + fileType);
        return downloader != null ? downloader : new PolyvDownloader(vid, bitrate, fileType);
    }

    public static synchronized void stopAll() {
        for (PolyvDownloader downloader : downloaders.values()) downloader.stop();
    }
}
