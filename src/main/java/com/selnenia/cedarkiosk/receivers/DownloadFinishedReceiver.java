/*
 * Abstract base whose FILTER action names the broadcast DownloadManagerReceiver sends with a
 * DownloadEntry; subclasses supply onReceive.
 */
package com.selnenia.cedarkiosk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DownloadFinishedReceiver extends BroadcastReceiver
{
    public static final String FILTER = "CedarKiosk.DownloadFinishedReceiver";

    @Override
    public abstract void onReceive(Context context, Intent intent);
}
