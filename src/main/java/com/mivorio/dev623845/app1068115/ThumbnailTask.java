/*
 * Created per image request; CaptionManager.getDrawable starts it only on a cache miss. The
 * constructor fixes the size and key on the main thread, doInBackground decodes, and onPostExecute
 * caches and shows the result.
 */
package com.mivorio.dev623845.app1068115;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Decodes one asset off the main thread at the size of its view (the texture limits for a view
 * that fills its parent), caches it, and shows it while the view's tag still names that asset.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String uid;
    private final CaptionManager captionManager;
    private final int width;
    private final int height;

    public ThumbnailTask(ImageView imageView, String uid) {
        this.imageView = imageView;
        this.uid = uid;
        this.captionManager = CaptionManager.getInstance(imageView.getContext());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only a positive pixel size counts: 300 stays 300, while MATCH_PARENT (-1), WRAP_CONTENT
        // (-2) or missing params fall back to the current limit, 2048 by default.
        this.width = params != null && params.width > 0 ? params.width : TextureLimits.maxBitmapWidth;
        this.height = params != null && params.height > 0 ? params.height : TextureLimits.maxBitmapHeight;
    }

    /** The same asset is cached once for each size it is shown at. */
    String cacheKey() {
        // For example "a.jpg@300x300"; the same asset at 2048x2048 is a separate entry.
        return uid + "@" + width + "x" + height;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            return captionManager.decode(uid, width, height);
        } catch (IOException e) {
            // A failed read yields null, which onPostExecute ignores.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        captionManager.put(cacheKey(), drawable);
        // The view may have been reused for another asset since the request; in that case the
        // drawable is only cached.
        if (uid.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
