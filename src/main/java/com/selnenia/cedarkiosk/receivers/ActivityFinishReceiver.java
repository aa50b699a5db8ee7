/*
 * Broadcast receiver that finishes the activity given at construction whenever a broadcast it is
 * registered for arrives; the intent's action and extras are ignored.
 */
package com.selnenia.cedarkiosk.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityFinishReceiver extends BroadcastReceiver
{
    protected static final String ACTIVITY_FINISH_RECEIVER = "CedarKiosk.ActivityFinishReceiver";

    private Activity mActivity;

    public ActivityFinishReceiver(Activity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mActivity.finish();
    }
}
