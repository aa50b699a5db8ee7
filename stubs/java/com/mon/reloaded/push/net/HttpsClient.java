/*
 * Stand-in for the maker's com.mon.reloaded library (not served): the DefaultHttpClient the app
 * talks to its server with (HTTP and HTTPS through the default schemes), with timeouts.
 */
package com.mon.reloaded.push.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpsClient extends DefaultHttpClient {

    public HttpsClient(Context context) {
        super();
        HttpConnectionParams.setConnectionTimeout(getParams(), 15000);
        HttpConnectionParams.setSoTimeout(getParams(), 30000);
    }
}
