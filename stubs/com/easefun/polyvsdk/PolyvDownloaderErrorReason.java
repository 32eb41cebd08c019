// Stand-in for the Polyv video SDK's download failure reason (vendor SDK, not served).
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {
    private final ErrorType type;

    public PolyvDownloaderErrorReason(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }

    /** The stand-in's reasons, each with its code. */
    public enum ErrorType {
        DOWNLOAD_DIR_NOT_SET(1),
        VIDEO_NOT_FOUND(2),
        NETWORK_ERROR(3),
        WRITE_FILE_ERROR(4);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
