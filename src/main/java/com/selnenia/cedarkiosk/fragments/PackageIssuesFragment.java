/*
 * Lists the issues of a package and lets the user pick issues that use up the package's remaining
 * count. The selection list is shared through AppContext. mRemaining holds the confirmed count and
 * mRemainingBuffer the count left after the current picks. The adapter reports taps through
 * onPackageIssueActionClick, which adds or removes picks; broadcasts either confirm or cancel the
 * picks on a mode change, or report the result of including one issue. The header title shows
 * mRemainingBuffer after each change.
 */
package com.selnenia.cedarkiosk.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.PackageIssuesAdapter;
import com.selnenia.cedarkiosk.data.entities.PackageIssue;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.listeners.PackageIssuesAdapterCallback;
import com.selnenia.cedarkiosk.receivers.PackageOperationReceiver;

import java.util.ArrayList;

public class PackageIssuesFragment extends BaseFragment implements PackageIssuesAdapterCallback {

    protected PackageIssuesAdapter mListAdapter;
    protected ArrayList<PackageIssue> mIssuesBuffer;
    protected ArrayList<PackageIssue> mSelection;
    protected ListView mListView;
    protected TextView mTitleView;
    protected View mHeaderView;

    /**
     * mRemaining is the count outside edit mode. mRemainingBuffer tracks it live while picks are
     * made, and a mode change either copies it back or discards it.
     */
    protected int mRemaining;
    protected int mType;
    protected int mRemainingBuffer;
    protected int mTotal;

    protected boolean mEditMode;

    public static PackageIssuesFragment newInstance(int type, int total, int remaining, ArrayList<PackageIssue> issues,
                                                    boolean edit) {
        PackageIssuesFragment fragment = new PackageIssuesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LocalExtra.EXTRA_PACKAGE_ISSUES_TYPE, type);
        bundle.putInt(LocalExtra.EXTRA_PACKAGE_ISSUES_TOTAL, total);
        bundle.putInt(LocalExtra.EXTRA_PACKAGE_ISSUES_REMAINING, remaining);
        bundle.putParcelableArrayList(LocalExtra.EXTRA_PACKAGE_ISSUES, issues);
        bundle.putBoolean(LocalExtra.EXTRA_EDIT_MODE, edit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so these fields and the counts survive configuration changes and onCreate does
        // not run again for them.
        setRetainInstance(true);

        mType = getArguments().getInt(LocalExtra.EXTRA_PACKAGE_ISSUES_TYPE);
        mTotal = getArguments().getInt(LocalExtra.EXTRA_PACKAGE_ISSUES_TOTAL);
        mRemaining = getArguments().getInt(LocalExtra.EXTRA_PACKAGE_ISSUES_REMAINING);
        mEditMode = getArguments().getBoolean(LocalExtra.EXTRA_EDIT_MODE, false);
        mIssuesBuffer = getArguments().getParcelableArrayList(LocalExtra.EXTRA_PACKAGE_ISSUES);

        mSelection = ((AppContext) getContext().getApplicationContext()).getPackageSelectedIssues();

        // Issues of this list already in the shared selection count as used: remaining 5 with 2 of
        // them selected gives a buffer of 3. Selected issues that are not in this list do not
        // lower it.
        mRemainingBuffer = mRemaining;

        for (PackageIssue e : mIssuesBuffer) {
            if (mSelection.contains(e)) {
                mRemainingBuffer--;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are live only between onStart and onStop, which come after onCreateView, so
        // mTitleView is set whenever they call setHeaderTitle. Broadcasts sent while stopped are
        // missed.
        getContext().registerReceiver(mModeChangedReceiver, new IntentFilter(
                PackageOperationReceiver.MODE_CHANGE_FILTER));
        getContext().registerReceiver(mIssueIncludedReceiver,
                new IntentFilter(PackageOperationReceiver.ISSUE_INCLUDED_FILTER));
    }

    @Override
    public void onStop() {
        getContext().unregisterReceiver(mIssueIncludedReceiver);
        getContext().unregisterReceiver(mModeChangedReceiver);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied.
        View view = inflater.inflate(R.layout.package_issues_fragment, null);
        mListView = (ListView) view.findViewById(R.id.package_issues_listView);
        mTitleView = (TextView) view.findViewById(R.id.package_issues_header_title);
        mHeaderView = view.findViewById(R.id.package_issues_header);

        // The adapter shows mIssuesBuffer and calls back into this fragment for each action tap.
        mListAdapter = new PackageIssuesAdapter(getContext(), mIssuesBuffer, mEditMode, this);
        mListView.setAdapter(mListAdapter);

        setHeaderTitle();

        return view;
    }

    /**
     * Type 0 reads as magazines with "Remaining", any other type as newspapers with
     * "Subscription". The noun is plural only above one: 3 gives "3 Magazines Remaining", 1 gives
     * "1 Newspaper Subscription" and 0 gives "0 Magazine Remaining".
     */
    public void setHeaderTitle() {
        String type = mType == 0 ? "Magazine" : "Newspaper";
        type += mRemainingBuffer > 1 ? "s" : "";
        if (mType == 0) {
            mTitleView.setText(String.format("%1$s %2$s Remaining", String.valueOf(mRemainingBuffer), type));
        } else {
            mTitleView.setText(String.format("%1$s %2$s Subscription", String.valueOf(mRemainingBuffer), type));
        }

    }

    protected PackageOperationReceiver mIssueIncludedReceiver = new PackageOperationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id reads as 0 and a missing result as success.
            long id = intent.getLongExtra(LocalExtra.EXTRA_ISSUE_ID, 0L);
            boolean isOperationSuccessful = intent.getBooleanExtra(LocalExtra.EXTRA_INCLUDE_SUCCESSFUL, true);
            int size = mSelection.size();
            for (int i = 0; i < size; i++) {
                PackageIssue pi = mSelection.get(i);
                if (pi.getId() == id) {
                    // On success the issue is marked purchased and dropped from the shared
                    // selection; removing inside the loop is fine because of the break right
                    // after. The counts stay unchanged, since the pick already used one. On
                    // failure the issue stays selected and mRemaining rises by one, while
                    // mRemainingBuffer, which the title shows, is left as is.
                    if (isOperationSuccessful) {
                        pi.setPurchased(1);
                        mSelection.remove(pi);
                    } else {
                        mRemaining++;
                    }
                    break;
                }
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
            setHeaderTitle();
        }
    };

    protected PackageOperationReceiver mModeChangedReceiver = new PackageOperationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isEditCanceled = intent.getBooleanExtra(LocalExtra.EXTRA_EDIT_CANCELED, false);
            mEditMode = intent.getBooleanExtra(LocalExtra.EXTRA_EDIT_MODE, false);
            // With mRemaining 5 and 2 picks (buffer 3), canceling restores the buffer to 5 and
            // empties the shared selection, while confirming sets mRemaining to 3.
            if (isEditCanceled) {
                mRemainingBuffer = mRemaining;
                mSelection.clear();
            } else {
                mRemaining = mRemainingBuffer;
            }
            if (mListAdapter != null) {
                // The adapter is told the new mode so its rows redraw for it.
                mListAdapter.setEditMode(mEditMode);
                mListAdapter.notifyDataSetChanged();
            }
            setHeaderTitle();
        }
    };

    @Override
    public boolean onPackageIssueActionClick(View view, PackageIssue pi) {
        if (!pi.isPurchased()) {
            if (mSelection.contains(pi)) {
                mSelection.remove(pi);
                mRemainingBuffer++;
            } else {
                if (mRemainingBuffer == 0) {
                    return true;
                }
                mSelection.add(pi);
                mRemainingBuffer--;
            }
            setHeaderTitle();
            return false;
        }
        return true;
    }
}
