package callback;

import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a request's body into the file path + fileName (fileName starts with a separator); an
 * answer other than 2xx fails the request.
 */
public abstract class FileDownloadCallback extends AbsCallback<File> {
    private final String path;
    private final String fileName;

    public FileDownloadCallback(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        File file = new File(path + fileName);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
