package com.example.polyv_package.down;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载监听器
 */
public interface DownloadListener {
    /**
     * 下载进度
     *
     * @param current 当前
     * @param total 总计
     */
    void onDownload(long current, long total);

    /**
     * 下载失败
     *
     * @param errorReason 错误原因
     */
    void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason);


    /**
     * 下载成功
     */
    void onDownloadSuccess(int fileType);

    /**
     * 下载速度
     */
    void onSpeed(int speed);

}
