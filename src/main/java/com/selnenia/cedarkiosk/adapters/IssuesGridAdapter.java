package com.selnenia.cedarkiosk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.server.BufferProvider;
import com.selnenia.cedarkiosk.listeners.IssuesAdapterCallback;
import com.mon.reloaded.ui.lazyimage.LazyImage;

import java.util.Collection;
import java.util.List;

/**
 * Grid of issue cells (issues_grid_item): cover, name, number, type, date, the action button and
 * the more button. The action's look and every tap go to the IssuesAdapterCallback; subclasses
 * give the type text.
 */
public abstract class IssuesGridAdapter<T extends Issue> extends ArrayAdapter<T>
        implements View.OnClickListener {

    protected IssuesAdapterCallback<T> mCallback;
    protected BufferProvider mBufferProvider;

    public IssuesGridAdapter(Context context, List<T> issues, IssuesAdapterCallback<T> callback) {
        // Resource id 0 is never read, because getView inflates its own layout.
        super(context, 0, issues);
        mCallback = callback;
        mBufferProvider = ((AppContext) getContext().getApplicationContext()).getBufferProvider();
    }

    /**
     * The type text shown in the issue's cell.
     */
    public abstract String getIssueType(T issue);

    /**
     * True when the issue's type is fixed by its publication (the same for every cell).
     */
    public abstract boolean isIssueTypeFix(T issue);

    public void addRange(Collection<? extends T> issues) {
        addAll(issues);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T issue = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.issues_grid_item, parent, false);

            holder = new ViewHolder();
            holder.mCover = (LazyImage) convertView.findViewById(R.id.issues_grid_item_cover);
            holder.mName = (TextView) convertView.findViewById(R.id.issues_grid_item_name);
            holder.mNumber = (TextView) convertView.findViewById(R.id.issues_grid_item_number);
            holder.mType = (TextView) convertView.findViewById(R.id.issues_grid_item_type);
            holder.mDate = (TextView) convertView.findViewById(R.id.issues_grid_item_date);
            holder.mAction = convertView.findViewById(R.id.issues_grid_item_action);
            holder.mMore = convertView.findViewById(R.id.issues_grid_item_more_button);
            View rightIcon = convertView.findViewById(R.id.issues_grid_item_action_right_icon);

            // The clicks read the cell's current issue from the tags: the action and more views
            // hold the issue, the right icon holds the action view.
            holder.mAction.setOnClickListener(this);
            holder.mMore.setOnClickListener(this);
            rightIcon.setTag(holder.mAction);
            rightIcon.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound, since a recycled cell still shows the previous issue.
        holder.mCover.loadBitmap(mBufferProvider.getImageBuffer(), issue.getImage());
        holder.mName.setText(issue.getName());
        holder.mNumber.setText(issue.getNumber());
        holder.mType.setText(getIssueType(issue));
        holder.mDate.setText(issue.getDatePublished());

        holder.mAction.setTag(issue);
        holder.mMore.setTag(issue);
        issue.setHeldView(holder.mAction);
        mCallback.updateIssueAction(holder.mAction, issue);

        return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.issues_grid_item_action_right_icon) {
            View action = (View) v.getTag();
            mCallback.onIssueActionRightIconClick(action, v, (T) action.getTag());
        } else if (v.getId() == R.id.issues_grid_item_more_button) {
            mCallback.onIssueMoreClick(v, (T) v.getTag());
        } else {
            mCallback.onIssueActionWrapperClick(v, (T) v.getTag());
        }
    }

    class ViewHolder {
        protected LazyImage mCover;
        protected TextView mName;
        protected TextView mNumber;
        protected TextView mType;
        protected TextView mDate;
        protected View mAction;
        protected View mMore;
    }
}
