package com.selnenia.cedarkiosk.composites;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over a target view: the target is wrapped in a FrameLayout in its parent,
 * and this TextView sits over the target's top right corner. Hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);

        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setVisibility(View.GONE);

        // A target not shown yet (no parent) gets no badge.
        if (target == null || !(target.getParent() instanceof ViewGroup)) return;

        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);

        // A target wrapped by an earlier badge keeps its wrapper; the new badge replaces the old.
        if (parent.getTag() == BadgeView.class) {
            parent.removeViewAt(1);
            parent.addView(this, params);
            return;
        }

        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout wrapper = new FrameLayout(context);
        wrapper.setTag(BadgeView.class);
        wrapper.addView(target, new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
        wrapper.addView(this, params);
        parent.addView(wrapper, index, targetParams);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
