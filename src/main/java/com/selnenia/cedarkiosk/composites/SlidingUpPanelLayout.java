package com.selnenia.cedarkiosk.composites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.cedarkiosk.R;

/**
 * The category panel that slides up over the content. Child 0 is the content, child 1 the panel,
 * whose top view home_sliding_layout_menu is the handle. Collapsed, only the handle shows at the
 * bottom, and the content fills the rest; expanded, the whole panel shows. A tap on the handle
 * toggles the panel; a gone handle hides the collapsed panel completely.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    protected boolean mExpanded;
    protected View mHandle;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHandle = findViewById(R.id.home_sliding_layout_menu);
        if (mHandle != null) {
            mHandle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExpanded) collapsePane();
                    else expandPane();
                }
            });
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expandPane() {
        mExpanded = true;
        requestLayout();
    }

    public void collapsePane() {
        mExpanded = false;
        requestLayout();
    }

    protected int handleHeight() {
        return mHandle == null || mHandle.getVisibility() == View.GONE ? 0 : mHandle.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The panel first, so the handle's height is known for the content.
        measureChild(getChildAt(1), widthMeasureSpec, heightMeasureSpec);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight()), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        View panel = getChildAt(1);
        int height = b - t;

        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        int top = Math.max(0, height - (mExpanded ? panel.getMeasuredHeight() : handleHeight()));
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }
}
