// Stand-in for Tiny (com.zxy.tiny, image compressor), which no registry serves.
package com.zxy.tiny.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the source with BitmapFactory, scaled down by powers of two until its longer side is at
 * most {@link #MAX_SIDE} pixels, and writes it with Bitmap.compress as a JPEG of quality
 * {@link #QUALITY} to a new file under java.io.tmpdir/tiny (the app's cache directory on a
 * device). The work runs on a background thread; the callback runs on the main thread.
 */
public class FileCompressEngine {

    public static final int MAX_SIDE = 1280;
    public static final int QUALITY = 80;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tiny-compress");
        thread.setDaemon(true);
        return thread;
    });

    private final String path;

    FileCompressEngine(String path) {
        this.path = path;
    }

    public void compress(final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String outfile = null;
            Throwable error = null;
            try {
                outfile = compressToFile();
            } catch (Throwable t) {
                error = t;
            }
            final String result = outfile;
            final Throwable failure = error;
            if (callback != null) {
                main.post(() -> callback.callback(failure == null, result, failure));
            }
        });
    }

    private String compressToFile() throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no image file: " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "tiny");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = File.createTempFile("tiny-", ".jpg", dir);
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("cannot compress: " + path);
            }
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
