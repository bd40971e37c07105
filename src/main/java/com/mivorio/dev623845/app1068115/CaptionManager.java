/*
 * A process-wide loader of asset photos, bound to the application context. getDrawable looks up
 * the LruCache under the ThumbnailTask's key and, on a miss, starts that task. The task calls
 * decode off the main thread and hands the result back through put, so the next lookup at that
 * size hits.
 */
package com.mivorio.dev623845.app1068115;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/** Loads the bundled photos, keeping the decoded ones in a memory cache. */
public final class CaptionManager {

    private static CaptionManager instance;

    private final Context context;

    /** Sized in kilobytes, an eighth of the memory the app may use. */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable drawable) {
                    // Charges each entry its pixel bytes in kilobytes, to match the cap: a
                    // 1024x1024 ARGB_8888 bitmap is 4 MiB, or 4096 KB, so with 256 MB of heap the
                    // 32768 KB cap holds eight of them.
                    return drawable.getBitmap().getByteCount() / 1024;
                }
            };

    private CaptionManager(Context context) {
        // The application context keeps the singleton from holding on to whichever activity
        // created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized CaptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionManager(context);
        }
        return instance;
    }

    /**
     * Answers the cached drawable of the asset at the task's size, or null after handing the load
     * to the task.
     */
    public BitmapDrawable getDrawable(String uid, ThumbnailTask task) {
        BitmapDrawable drawable = cache.get(task.cacheKey());
        if (drawable == null) {
            // A miss returns null at once. The task runs on the shared pool, so several decodes
            // can proceed together, and it shows the photo itself when done.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String key, BitmapDrawable drawable) {
        cache.put(key, drawable);
    }

    /**
     * Decodes the asset, sampled down by powers of two until it fits both the given size and the
     * texture limits.
     */
    BitmapDrawable decode(String assetPath, int width, int height) throws IOException {
        width = Math.min(width, TextureLimits.maxBitmapWidth);
        height = Math.min(height, TextureLimits.maxBitmapHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until both sides fit: a 3000x2000 asset for a 720x720 view goes
        // 1, 2, 4 (750 is still over) to 8, giving 375x250. Unreadable bounds leave sizes of -1,
        // so the loop stops at 1.
        while (options.outWidth / options.inSampleSize > width || options.outHeight / options.inSampleSize > height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        }
    }
}
