/*
 * Abstract receiver declaring the IssueIncluded and ModeChanged action strings; subclasses decide
 * how to handle each broadcast.
 */
package com.selnenia.cedarkiosk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PackageOperationReceiver extends BroadcastReceiver
{
    public static final String ISSUE_INCLUDED_FILTER = "CedarKiosk.PackageOperationReceiver.IssueIncluded";
    public static final String MODE_CHANGE_FILTER = "CedarKiosk.PackageOperationReceiver.ModeChanged";

    @Override
    public abstract void onReceive(final Context context, Intent intent);
}
