package com.selnenia.cedarkiosk.listeners;

import android.view.View;

import com.selnenia.cedarkiosk.data.entities.PackageIssue;

public interface PackageIssuesAdapterCallback
{
    /**
     * Returns a boolean so the adapter can tell whether the click was handled.
     */
    boolean onPackageIssueActionClick(View v, PackageIssue data);
}
