/*
 * Stand-in for the maker's com.mon.reloaded library (not served): the push service base. Each
 * intent the platform delivers is a received message: it goes to onMessage, and an exception
 * from it to onError. Registration with the push and app servers is not rebuilt; the settings
 * below are the subclass's.
 */
package com.mon.reloaded.push.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    public abstract String getSenderID();

    public abstract String getAppID();

    @Override
    public abstract String getPackageName();

    public abstract boolean isHttps();

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, Exception e);

    /** Public so that the platform's delivery can be played directly. */
    @Override
    public void onHandleIntent(Intent intent) {
        try {
            onMessage(this, intent);
        } catch (Exception e) {
            onError(this, e);
        }
    }
}
