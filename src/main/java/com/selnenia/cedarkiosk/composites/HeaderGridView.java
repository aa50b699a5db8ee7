package com.selnenia.cedarkiosk.composites;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header views that scroll with the grid. setAdapter wraps the given
 * adapter: each header takes one row of numColumns cells (the header, then empty fillers), and the
 * adapter's items follow. Header rows are positions 0 to headers * numColumns - 1.
 */
public class HeaderGridView extends GridView {

    protected final ArrayList<HeaderInfo> mHeaders = new ArrayList<HeaderInfo>();
    protected HeaderAdapter mAdapter;
    // Set through setNumColumns, also while GridView's constructor reads the layout attributes.
    protected int mColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderInfo info = new HeaderInfo();
        info.mView = v;
        info.mData = data;
        info.mSelectable = isSelectable;
        info.mContainer = new FullWidthLayout(getContext());
        info.mContainer.addView(v);
        mHeaders.add(info);

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void removeHeaderView(View v) {
        for (int i = 0; i < mHeaders.size(); i++) {
            HeaderInfo info = mHeaders.get(i);
            if (info.mView == v) {
                if (info.mContainer.getParent() == this) removeViewInLayout(info.mContainer);
                mHeaders.remove(i);

                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mColumns = numColumns;

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    protected int columns() {
        return mColumns > 0 ? mColumns : 1;
    }

    protected static class HeaderInfo {
        View mView;
        Object mData;
        boolean mSelectable;
        FrameLayout mContainer;
    }

    /**
     * Holds a header and measures it at the grid's full inner width instead of one column's.
     */
    protected class FullWidthLayout extends FrameLayout {
        public FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            if (width > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Header rows first, then the wrapped adapter's items; the wrapped adapter's changes pass on.
     */
    protected class HeaderAdapter extends BaseAdapter {
        protected final ListAdapter mWrapped;

        public HeaderAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
            mWrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        protected int headerCells() {
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position >= headerCells()) return mWrapped.getItem(position - headerCells());
            return position % columns() == 0 ? mHeaders.get(position / columns()).mData : null;
        }

        @Override
        public long getItemId(int position) {
            return position >= headerCells() ? mWrapped.getItemId(position - headerCells()) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position >= headerCells()) return mWrapped.isEnabled(position - headerCells());
            return position % columns() == 0 && mHeaders.get(position / columns()).mSelectable;
        }

        @Override
        public int getViewTypeCount() {
            // the wrapped types, plus one for the fillers
            return mWrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= headerCells()) return mWrapped.getItemViewType(position - headerCells());
            // Headers are kept out of recycling, like ListView's headers.
            return position % columns() == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mWrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) return mWrapped.getView(position - headerCells(), convertView, parent);

            FrameLayout header = mHeaders.get(position / columns()).mContainer;
            if (position % columns() == 0) return header;

            // An invisible filler as tall as its header, since GridView takes a row's height from
            // its last cell.
            if (convertView == null) convertView = new View(parent.getContext());
            convertView.setVisibility(View.INVISIBLE);
            convertView.setMinimumHeight(header.getMeasuredHeight());
            return convertView;
        }
    }
}
