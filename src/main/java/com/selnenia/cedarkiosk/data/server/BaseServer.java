/*
 * Hands out a fresh HttpsClient, typed as its DefaultHttpClient base, which ServerProxy builds
 * anew for every request it sends.
 */
package com.selnenia.cedarkiosk.data.server;

import android.content.Context;

import com.mon.reloaded.push.net.HttpsClient;

import org.apache.http.impl.client.DefaultHttpClient;

public class BaseServer {
    public static DefaultHttpClient getNewHttpClient(Context context) {
        return new HttpsClient(context);
    }
}
