// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: an image message's content: the
// picture in several sizes, each a file that downloads to the path given.
package com.tencent.imsdk.v2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    /** Image types: the original picture and its thumbnail. */
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;

    private final List<V2TIMImage> imageList;

    V2TIMImageElem(List<V2TIMImage> imageList) {
        this.imageList = imageList;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        private final int type;
        private final String uuid;
        private final int width;
        private final int height;
        private final String url;

        V2TIMImage(int type, String uuid, int width, int height, String url) {
            this.type = type;
            this.uuid = uuid;
            this.width = width;
            this.height = height;
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public String getUUID() {
            return uuid;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** Copies the picture (its URL, file: or http:) to path, then answers on the main looper. */
        public void downloadImage(final String path, final V2TIMDownloadCallback callback) {
            ImServer.post(new Runnable() {
                @Override
                public void run() {
                    int code = ImServer.error("downloadImage");
                    if (code == 0) {
                        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
                            callback.onProgress(new V2ProgressInfo());
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } catch (IOException e) {
                            code = ImServer.ERR_DOWNLOAD;
                        }
                    }
                    if (code == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(code, ImServer.desc(code));
                    }
                }
            });
        }
    }
}
