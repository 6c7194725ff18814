/*
 * Request body that streams a file to OkHttp while reporting upload progress. writeTo copies the
 * file in 2048-byte chunks. For each chunk it posts a runnable holding the running byte count to
 * the main thread, where the count becomes a whole percentage for the ProgressCallback.
 */
package com.jaltenor.lateststatusvideo.interfaces;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {
    private File file;
    private String content_type;
    private ProgressCallback listener;

    public ProgressRequestBody(File file, String type, ProgressCallback listener) {
        this.file = file;
        this.content_type = type;
        this.listener = listener;

    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(content_type + "/*");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[2048];
        // The file is reopened on every writeTo call and closed in finally, so a body written
        // twice starts from byte 0 each time.
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // An empty file returns -1 at once, so no progress is posted and the division in the
            // runnable never runs.
            while ((read = in.read(buffer)) != -1) {

                uploaded += read;
                // update progress on UI thread, this chunk counted
                handler.post(new UploadProgressRunnable(uploaded, fileLength));

                sink.write(buffer, 0, read);

            }
        } finally {
            in.close();
        }
    }

    public interface ProgressCallback {
        void onProgress(int percentage);
    }

    private class UploadProgressRunnable implements Runnable {
        private long bytesSent;
        private long totalBytes;

        public UploadProgressRunnable(long bytesSent, long totalBytes) {
            this.bytesSent = bytesSent;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Multiplying before dividing keeps precision: 3000 of 12000 bytes gives 300000 /
            // 12000 = 25.
            int progress = (int) ((100 * bytesSent) / totalBytes);
            listener.onProgress(progress);
        }
    }
}
