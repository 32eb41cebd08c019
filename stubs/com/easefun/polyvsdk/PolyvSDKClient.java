// Stand-in for the Polyv video SDK's client (vendor SDK, not served): keeps the account it is
// configured with, the download folder and the further folders where downloaded videos are looked for.
package com.easefun.polyvsdk;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    private String userId;
    private String readToken;
    private String writeToken;
    private File downloadDir;
    private List<File> subDirList = new ArrayList<>();

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public void setConfig(String userId, String readToken, String writeToken, Context context) {
        this.userId = userId;
        this.readToken = readToken;
        this.writeToken = writeToken;
    }

    /** The stand-in has no settings to load. */
    public void initSetting(Context context) {
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setSubDirList(List<File> subDirList) {
        this.subDirList = subDirList;
    }

    /** The downloaded file of a video at a bitrate (any bitrate when it is 0), in the download folder or a sub-folder. */
    public File findDownloadedFile(String vid, int bitrate) {
        List<File> dirs = new ArrayList<>(subDirList);
        dirs.add(0, downloadDir);
        for (File dir : dirs) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) continue;
            for (File file : files) {
                String name = file.getName();
                if (bitrate > 0 ? name.equals(PolyvDownloader.fileName(vid, bitrate)) : name.startsWith(vid + "_") && name.endsWith(".mp4")) return file;
            }
        }
        return null;
    }
}
