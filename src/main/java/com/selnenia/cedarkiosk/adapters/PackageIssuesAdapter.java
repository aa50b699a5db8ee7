package com.selnenia.cedarkiosk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.PackageIssue;
import com.selnenia.cedarkiosk.listeners.PackageIssuesAdapterCallback;

import java.util.ArrayList;

/**
 * Rows of a package's issues (package_issues_item): the issue's name and its state, read from the
 * issue and the application-wide selection. In edit mode a tap on a row goes to the callback.
 */
public class PackageIssuesAdapter extends ArrayAdapter<PackageIssue> implements View.OnClickListener {

    protected boolean mEditMode;
    protected PackageIssuesAdapterCallback mCallback;

    public PackageIssuesAdapter(Context context, ArrayList<PackageIssue> issues, boolean editMode,
                                PackageIssuesAdapterCallback callback) {
        // Resource id 0 is never read, because getView inflates its own layout.
        super(context, 0, issues);
        mEditMode = editMode;
        mCallback = callback;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageIssue issue = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.package_issues_item, parent, false);
            convertView.setOnClickListener(this);
        }
        convertView.setTag(issue);

        ((TextView) convertView.findViewById(R.id.package_issues_item_name)).setText(issue.getName());

        // Included beats selected; an unselected issue is offered for selection only in edit mode.
        ArrayList<PackageIssue> selection = ((AppContext) getContext().getApplicationContext())
                .getPackageSelectedIssues();
        int state;
        if (issue.isPurchased()) {
            state = R.string.package_issue_included;
        } else if (selection.contains(issue)) {
            state = R.string.package_issue_selected;
        } else {
            state = mEditMode ? R.string.package_issue_selectable : R.string.package_issue_not_included;
        }
        ((TextView) convertView.findViewById(R.id.package_issues_item_state)).setText(state);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // A false answer means the selection changed, so the rows are redrawn.
        if (mEditMode && !mCallback.onPackageIssueActionClick(v, (PackageIssue) v.getTag())) {
            notifyDataSetChanged();
        }
    }
}
