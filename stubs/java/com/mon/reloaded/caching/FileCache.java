/*
 * Stand-in for the maker's com.mon.reloaded library (not served): a folder in the app's cache dir
 * holding one file per key.
 */
package com.mon.reloaded.caching;

import android.content.Context;

import java.io.File;

public class FileCache<T> {

    protected File mDir;

    public FileCache(Context context) {
        mDir = new File(context.getCacheDir(), "filecache");
        mDir.mkdirs();
    }

    /** The file for the key; it exists once something was stored there. */
    public File getFile(String key) {
        return new File(mDir, Integer.toHexString(key.hashCode()));
    }
}
