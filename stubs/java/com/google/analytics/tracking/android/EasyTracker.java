/*
 * Stand-in for Google Analytics' EasyTracker (the analytics service is not rebuilt): events are
 * only logged.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class EasyTracker {

    private static final EasyTracker sTracker = new EasyTracker();

    public static EasyTracker getTracker() {
        return sTracker;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("EasyTracker", category + " / " + action + " / " + label + " / " + value);
    }
}
