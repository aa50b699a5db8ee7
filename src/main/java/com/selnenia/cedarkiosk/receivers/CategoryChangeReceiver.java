/*
 * Broadcast receiver that turns an intent carrying a category id into a call on the
 * OnCategoryChangeListener given at construction; CATEGORY_CHANGE_RECEIVER is the filter to
 * register it with.
 */
package com.selnenia.cedarkiosk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.listeners.OnCategoryChangeListener;

public class CategoryChangeReceiver extends BroadcastReceiver
{
    public static final IntentFilter CATEGORY_CHANGE_RECEIVER = new IntentFilter("CedarKiosk.CategoryChangeReceiver");

    protected OnCategoryChangeListener mListener;

    public CategoryChangeReceiver(OnCategoryChangeListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra reads as 0, which the listener receives unchanged.
        long categoryId = intent.getLongExtra(LocalExtra.EXTRA_CATEGORY_ID, 0);
        this.mListener.onCategoryChanged(categoryId);
    }
}
