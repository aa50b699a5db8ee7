/*
 * Stand-in for the maker's com.mon.reloaded library (not served): an HttpDownloadBuffer of
 * Bitmaps that also keeps the fetched bytes in a FileCache when given one.
 */
package com.mon.reloaded.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mon.reloaded.caching.FileCache;
import com.mon.reloaded.caching.MemoryCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class HttpImageBuffer extends HttpDownloadBuffer<Bitmap> {

    protected FileCache<Bitmap> mFiles;

    public HttpImageBuffer(int threads, int capacity, FileCache<Bitmap> files) {
        this(threads, capacity, files, true);
    }

    /** keepInMemory: whether decoded bitmaps stay in memory; files may be null. */
    public HttpImageBuffer(int threads, int capacity, FileCache<Bitmap> files, boolean keepInMemory) {
        super(threads, capacity, keepInMemory ? new MemoryCache<Bitmap>() : null);
        mFiles = files;
    }

    @Override
    protected byte[] fetch(String url) throws IOException {
        if (mFiles == null) {
            return super.fetch(url);
        }
        File file = mFiles.getFile(url);
        if (file.exists()) {
            return Files.readAllBytes(file.toPath());
        }
        byte[] data = super.fetch(url);
        Files.write(file.toPath(), data);
        return data;
    }

    @Override
    protected Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
