// Stand-in for Firebase Cloud Messaging's notification image download (firebase-messaging, served
// only as an AAR): fetches the image URL on the given executor and decodes it to a Bitmap.
package com.google.firebase.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageDownload implements Closeable {
    private final URL url;
    private final TaskCompletionSource<Bitmap> source = new TaskCompletionSource<>();
    private Future<?> future;

    private ImageDownload(URL url) {
        this.url = url;
    }

    /**
     * Null for an empty or malformed URL.
     */
    public static ImageDownload create(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            return new ImageDownload(new URL(imageUrl));
        } catch (Exception e) {
            return null;
        }
    }

    public void start(ExecutorService executor) {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                // Reads the whole stream with no size cap, unlike firebase-messaging, which fails
                // the download for images over 1 MiB.
                try (InputStream in = url.openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("Failed to decode image from " + url);
                    }
                    source.setResult(bitmap);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
    }

    public Task<Bitmap> getTask() {
        return source.getTask();
    }

    @Override
    public void close() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
