/*
 * Stand-in for the maker's com.mon.reloaded library (not served): an ImageView that shows the
 * image at an address, fetched through an HttpImageBuffer off the main thread. The drawable it
 * starts with (android:src) stays as the placeholder.
 */
package com.mon.reloaded.ui.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.mon.reloaded.networking.HttpImageBuffer;

import java.io.IOException;

public class LazyImage extends ImageView {

    protected Drawable mPlaceholder;
    protected String mUrl;

    public LazyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlaceholder = getDrawable();
    }

    public void loadBitmap(final HttpImageBuffer buffer, final String url) {
        mUrl = url;
        setImageDrawable(mPlaceholder);
        if (url == null || url.length() == 0) {
            return;
        }
        buffer.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = buffer.get(url);
            } catch (IOException e) {
                Log.w("LazyImage", "no image at " + url, e);
            }
            final Bitmap result = bitmap;
            // show it only if this view still wants that address (recycled cells ask again)
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null && url.equals(mUrl)) {
                    setImageBitmap(result);
                }
            });
        });
    }
}
