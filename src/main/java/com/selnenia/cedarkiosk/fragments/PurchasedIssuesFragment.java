/*
 * Lists the issues of one purchased publication in a header grid, with the action bar title set to
 * include the publication name. onLoadSuccess stores the publication, reuses or finds the grid,
 * and installs an adapter whose issue type comes from the publication. onResume then builds the
 * title from that publication, and onDetach puts the plain purchased title back.
 */
package com.selnenia.cedarkiosk.fragments;

import android.os.Bundle;
import android.view.View;

import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.IssuesGridAdapter;
import com.selnenia.cedarkiosk.composites.HeaderGridView;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.IssueType;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.utils.DisplayUtils;

import java.util.ArrayList;

public class PurchasedIssuesFragment extends IssuesFragment<PublicationIssue>
{
    public static PurchasedIssuesFragment newInstance(Publication publication)
    {
        PurchasedIssuesFragment f = new PurchasedIssuesFragment();

        Bundle args = new Bundle();
        args.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_PURCHASED);
        args.putParcelable(LocalExtra.EXTRA_PUBLICATION, publication);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        String title = String.format("%s : %s", getString(R.string.title_activity_purchased), mPublication.getName());
        getContext().getSupportActionBar().setTitle(title);
    }

    @Override
    public void onLoadSuccess(View parentView, Publication publication, ArrayList<? extends Issue> issues)
    {
        // Stored here because the adapter's getIssueType and the onResume title both read
        // mPublication, not the method argument.
        mPublication = publication;

        // On a repeat load the grid and header already exist, so the old header is removed before
        // the new adapter is set. On the first load the grid is looked up from parentView instead.
        if (mGridView != null && mLatestIssueView != null)
        {
            mGridView.removeHeaderView(mLatestIssueView);
        }
        else
        {
            mGridView = (HeaderGridView) parentView.findViewById(R.id.issues_grid);
        }

        ArrayList<PublicationIssue> pubIssues = (ArrayList<PublicationIssue>) issues;

        DisplayUtils.Resolution res = DisplayUtils.retreiveResolution(getContext());
        float density = getResources().getDisplayMetrics().densityDpi / 160f;
        float dpWidth = (res.getWidth() / density);
        // Each column is given 295 dp. For example, 540 dp / 295 truncates to 1, and a 280 dp
        // width truncates to 0. The guard further down turns that 0 into 1 column.
        int numColumns = (int) (dpWidth / 295f);

        mAdapter = new IssuesGridAdapter<PublicationIssue>(getContext(), pubIssues, this)
        {
            @Override
            public String getIssueType(PublicationIssue issue)
            {
                return IssueType.getDescription(mPublication.getIssueType());
            }

            @Override
            public boolean isIssueTypeFix(PublicationIssue issue)
            {
                // Returns true for every issue, so every purchased issue is treated the same way
                // by the adapter.
                return true;
            }
        };

        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(numColumns > 0 ? numColumns : 1);
    }

    @Override
    public void onLoadError(View parentView, Publication publication, Response<ArrayList<? extends Issue>> result)
    {

    }

    @Override
    public void onDetach()
    {
        // Set before super.onDetach, while getContext still returns the activity that owns the
        // action bar.
        getContext().getSupportActionBar().setTitle(getString(R.string.title_activity_purchased));
        super.onDetach();
    }
}
