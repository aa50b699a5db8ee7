/*
 * Stand-in for the maker's com.mon.reloaded library (not served): fetches items by address
 * (HttpURLConnection), keeps them in a MemoryCache and runs jobs on its own worker threads.
 */
package com.mon.reloaded.networking;

import com.mon.reloaded.caching.MemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadBuffer<T> {

    protected ExecutorService mExecutor;
    protected MemoryCache<T> mMemory;

    /** threads: worker threads; capacity: items kept in memory; memory may be null (nothing kept). */
    public HttpDownloadBuffer(int threads, int capacity, MemoryCache<T> memory) {
        mExecutor = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
            Thread t = new Thread(r, "HttpDownloadBuffer");
            t.setDaemon(true);
            return t;
        });
        mMemory = memory;
        if (memory != null) {
            memory.setCapacity(capacity);
        }
    }

    /** Runs a job on the buffer's threads. */
    public void execute(Runnable job) {
        mExecutor.execute(job);
    }

    /** The item at the address: from memory, else fetched (blocking) and kept. */
    public T get(String url) throws IOException {
        T item = mMemory != null ? mMemory.get(url) : null;
        if (item == null) {
            item = decode(fetch(url));
            if (item != null && mMemory != null) {
                mMemory.put(url, item);
            }
        }
        return item;
    }

    protected byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 300) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    protected T decode(byte[] data) {
        return (T) data;
    }
}
