/*
 * Streams a file as an OkHttp request body. When the request is sent, writeTo copies the file to
 * the sink in 2048-byte chunks and, after each chunk, turns the bytes sent so far into a whole
 * percentage of the file length. The callback is told only when that percentage changes, then
 * onFinish on success or onError on failure. contentLength and writeTo both read the file's
 * length, so the file must not change between them.
 */
package com.sydato.android.rest.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body that streams a file and reports the percentage sent as it goes.
 */
public class FileRequestBodyWithProgress extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private File mFile;
    private String mContentType;
    private UploadCallback mCallback;

    public FileRequestBodyWithProgress(File file, String contentType, UploadCallback callback) {
        mFile = file;
        mContentType = contentType;
        mCallback = callback;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    /**
     * Reports each new whole percentage, then onFinish; onError when reading or sending fails.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = mFile.length();
        long sent = 0;
        // Starts at -1 so the first chunk always reports, even when it rounds down to 0%.
        int lastPercentage = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Multiplies before dividing, in long arithmetic. For a 5000-byte file, chunks end
                // at 2048, 4096 and 5000 bytes and report 40, 81 and 100.
                int percentage = (int) (100 * sent / total);
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    mCallback.onProgressUpdate(percentage);
                }
            }
        } catch (IOException e) {
            // The callback hears of the failure before the exception is rethrown to OkHttp;
            // onFinish is not reached on this path.
            mCallback.onError();
            throw e;
        }
        mCallback.onFinish();
    }

    public interface UploadCallback {
        void onProgressUpdate(int percentage);

        void onFinish();

        void onError();
    }
}
