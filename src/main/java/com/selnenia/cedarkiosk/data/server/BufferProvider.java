/*
 * Builds three download buffers once, at construction, and then only hands them out. The image
 * buffer is backed by a file cache of bitmaps, and the data buffer by an in-memory cache of byte
 * arrays. The ad buffer is given no cache. Each provider instance creates its own caches, so two
 * providers do not share cached content.
 */
package com.selnenia.cedarkiosk.data.server;

import android.content.Context;
import android.graphics.Bitmap;

import com.mon.reloaded.caching.FileCache;
import com.mon.reloaded.caching.MemoryCache;
import com.mon.reloaded.networking.HttpDownloadBuffer;
import com.mon.reloaded.networking.HttpImageBuffer;

public class BufferProvider {
    private MemoryCache<byte[]> memoryCache;
    private FileCache<Bitmap> fileCache;

    private HttpImageBuffer imageBuffer;
    private HttpImageBuffer adBuffer;
    private HttpDownloadBuffer<byte[]> dataBuffer;

    public BufferProvider(Context context) {
        this.fileCache = new FileCache<Bitmap>(context);
        this.memoryCache = new MemoryCache<byte[]>();

        this.imageBuffer = new HttpImageBuffer(1,
                5, fileCache);

        // Same first two settings as the image buffer, but null in place of a cache plus a
        // trailing false flag.
        this.adBuffer = new HttpImageBuffer(1,
                5, null, false);

        this.dataBuffer = new HttpDownloadBuffer<byte[]>(1,
                5, memoryCache);
    }

    public HttpImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public HttpDownloadBuffer<byte[]> getDataBuffer() {
        return dataBuffer;
    }

    public HttpImageBuffer getAdBuffer() {
        return adBuffer;
    }
}
