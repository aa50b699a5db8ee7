/*
 * Broadcast receiver that forwards the query string extra of each received intent to the
 * OnQueryChangeListener passed at construction; QUERY_CHANGE_RECEIVER is the filter to register it
 * with.
 */
package com.selnenia.cedarkiosk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.listeners.OnQueryChangeListener;

public class QueryChangeReceiver extends BroadcastReceiver
{
    public static final IntentFilter QUERY_CHANGE_RECEIVER = new IntentFilter("CedarKiosk.QueryChangeReceiver");

    protected OnQueryChangeListener mListener;

    public QueryChangeReceiver(OnQueryChangeListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getStringExtra returns null when the extra is absent, and that null reaches the
        // listener.
        String query = intent.getStringExtra(LocalExtra.EXTRA_QUERY);
        this.mListener.onQuerySubmitted(query);
    }
}
