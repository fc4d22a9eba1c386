/*
 * Streams a file to OkHttp in 2048-byte chunks from writeTo and counts the bytes sent. Progress as
 * a whole percentage goes to a main-thread Handler, followed by either an error or a finish.
 * contentLength and the progress maths both read the file's length, so the file must keep its size
 * while it uploads. Each writeTo call reads the file again from the start with a fresh count, so a
 * repeated write reports progress again from 0.
 */
package com.evralix.shopwellandroid.networklayer;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that uploads an image file and reports the share sent so far. The callbacks run
 * on the main thread, so they may update views.
 */
public class SWProgressRequestBody extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private File mFile;
    /** May be null: the sign-up's avatar upload passes none. */
    private UploadCallbacks mListener;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public SWProgressRequestBody(final File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // A wildcard subtype, sent as the Content-Type whatever the image's format.
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        // OkHttp sends this as the Content-Length; File.length gives 0 for a file that does not
        // exist.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;
        int lastPercentage = -1;
        Handler handler = new Handler(Looper.getMainLooper());

        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Reported only when the whole percentage changes, e.g. 0, 1, ... 100.
                final int percentage = (int) (100 * uploaded / fileLength);
                // With a 5000-byte file the chunks end at 2048, 4096 and 5000 bytes, so only 40,
                // 81 and 100 are posted. An empty file reads nothing, so the division never runs
                // with a zero length.
                if (percentage != lastPercentage && mListener != null) {
                    lastPercentage = percentage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // percentage is a new final per chunk, so each queued Runnable keeps
                            // its own value even when it runs later.
                            mListener.onProgressUpdate(percentage);
                        }
                    });
                }
            }
        } catch (IOException e) {
            if (mListener != null) handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            // Rethrown so the call still fails; onError has already been queued by then.
            throw e;
        }

        // Queued after every progress post of the loop, and the main looper runs posts in order,
        // so onFinish comes last.
        if (mListener != null) handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }
}
