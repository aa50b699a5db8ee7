/*
 * Stand-in for the maker's com.mon.reloaded library (not served): items kept in memory by key,
 * the least recently used dropped past the capacity.
 */
package com.mon.reloaded.caching;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache<T> {

    protected int mCapacity = 20;

    protected final LinkedHashMap<String, T> mItems = new LinkedHashMap<String, T>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
            return size() > mCapacity;
        }
    };

    public MemoryCache() {
    }

    public synchronized void setCapacity(int capacity) {
        mCapacity = Math.max(1, capacity);
    }

    public synchronized T get(String key) {
        return mItems.get(key);
    }

    public synchronized void put(String key, T item) {
        mItems.put(key, item);
    }
}
