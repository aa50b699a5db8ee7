/*
 * Stand-in for the maker's com.mon.reloaded library (not served): one request run through the
 * given HttpClient. Method 2 posts the params form-encoded (UTF-8); any other method is a GET.
 */
package com.mon.reloaded.networking;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpDownload {

    public static final short METHOD_POST = 2;

    protected DefaultHttpClient mClient;
    protected HttpDownloadRequest mRequest;

    public HttpDownload(DefaultHttpClient client, HttpDownloadRequest request) {
        mClient = client;
        mRequest = request;
    }

    /** Runs the request once and returns the body as text; a status of 300 or more is an IOException. */
    public String download() throws IOException {
        HttpUriRequest request;
        if (mRequest.mMethod == METHOD_POST) {
            HttpPost post = new HttpPost(mRequest.mUrl);
            post.setEntity(new UrlEncodedFormEntity(mRequest.mParams, "UTF-8"));
            request = post;
        } else {
            request = new HttpGet(mRequest.mUrl);
        }
        try {
            HttpResponse response = mClient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (code >= 300) {
                throw new IOException("HTTP " + code + " from " + mRequest.mUrl);
            }
            return body;
        } finally {
            // each download gets its own client: free its connection
            mClient.getConnectionManager().shutdown();
        }
    }

    public static class HttpDownloadRequest {
        protected String mUrl;
        protected short mMethod;
        protected List<NameValuePair> mParams = new ArrayList<NameValuePair>();

        public HttpDownloadRequest(String url, short method) {
            mUrl = url;
            mMethod = method;
        }

        public void addPostParam(String name, String value) {
            mParams.add(new BasicNameValuePair(name, value));
        }
    }
}
