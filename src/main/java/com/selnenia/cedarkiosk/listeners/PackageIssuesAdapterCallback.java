package com.selnenia.cedarkiosk.listeners;

import android.view.View;

import com.selnenia.cedarkiosk.data.entities.PackageIssue;

public interface PackageIssuesAdapterCallback
{
    /**
     * Returns false when the selection changed, so the adapter redraws its rows.
     */
    boolean onPackageIssueActionClick(View v, PackageIssue data);
}
