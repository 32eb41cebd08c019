// Stand-in for the Polyv video SDK's download progress listener (vendor SDK, not served).
package com.easefun.polyvsdk.download.listener;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public interface IPolyvDownloaderProgressListener2 {
    void onDownload(long current, long total);

    void onDownloadSuccess(int fileType);

    void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason);
}
