/*
 * Stand-in for the maker's com.mon.reloaded library (not served): a view laid over its target with
 * a loading state (ProgressBar, optional "Loading..." text), an idle state (message TextView and a
 * Button) and hidden. Children, in order: ProgressBar, TextView, Button. setLoading(.., style)
 * reads the style's android:textColor (message), android:text (default message) and
 * android:background (kept when the style has none).
 */
package com.mon.reloaded.ui.loadingview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingView extends LinearLayout implements View.OnClickListener {

    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    // sorted by id, as obtainStyledAttributes needs
    private static final int[] STYLE_ATTRS = {android.R.attr.textColor, android.R.attr.background, android.R.attr.text};

    /** Called when the idle state's button is tapped; callers override and call super. */
    public static class IdleStateListener {
        public void OnIdleButtonClick(LoadingView view) {
        }
    }

    public interface LoadingViewListener {
        void onLoadingViewShow(LoadingView view);

        void onLoadingViewHide(LoadingView view);

        /** True when the back key was consumed. */
        boolean onBackKeyPressed(LoadingView view);
    }

    protected ProgressBar mProgress;
    protected TextView mText;
    protected Button mButton;
    protected boolean mLoading;
    protected boolean mShowLoadingText = true;
    protected IdleStateListener mIdleStateListener;
    protected LoadingViewListener mLoadingViewListener;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        // takes the touches and the back key meant for what it covers, and stays above its elevation
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        ViewCompat.setElevation(this, 100f);

        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mButton = new Button(context);
        mButton.setOnClickListener(this);
        addView(mProgress, WRAP, WRAP);
        addView(mText, WRAP, WRAP);
        addView(mButton, WRAP, WRAP);
        setLoading(true, 0);
    }

    /** Over the target: inside it when it is a frame or relative layout, else in a frame taking its place. */
    public static LoadingView attachToView(View target) {
        LoadingView view = new LoadingView(target.getContext());
        ViewGroup holder;
        if (target instanceof FrameLayout || target instanceof RelativeLayout) {
            holder = (ViewGroup) target;
        } else {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            holder = new FrameLayout(target.getContext());
            parent.removeViewAt(index);
            parent.addView(holder, index, target.getLayoutParams());
            holder.addView(target, MATCH, MATCH);
        }
        holder.addView(view, MATCH, MATCH);
        return view;
    }

    public static LoadingView attachToActivity(Activity activity) {
        return attachToActivity(activity, false);
    }

    /** Over the activity's content; an overlay covers the whole window, the action bar too. */
    public static LoadingView attachToActivity(Activity activity, boolean overlay) {
        ViewGroup holder = overlay ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        LoadingView view = new LoadingView(activity);
        holder.addView(view, MATCH, MATCH);
        return view;
    }

    /** A RelativeLayout holding the view as child 0 and a new LoadingView over it as child 1. */
    public static RelativeLayout attachToLoneView(View view) {
        RelativeLayout layout = new RelativeLayout(view.getContext());
        layout.addView(view, MATCH, MATCH);
        layout.addView(new LoadingView(view.getContext()), MATCH, MATCH);
        return layout;
    }

    /** Loading (spinner) or idle (message and button), in the look of the style (0: unchanged). */
    public void setLoading(boolean loading, int style) {
        mLoading = loading;
        CharSequence message = null;
        if (style != 0) {
            TypedArray a = getContext().obtainStyledAttributes(style, STYLE_ATTRS);
            if (a.hasValue(0)) {
                mText.setTextColor(a.getColorStateList(0));
            }
            if (a.hasValue(1)) {
                ViewCompat.setBackground(this, a.getDrawable(1));
            }
            message = a.getText(2);
            a.recycle();
        }
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mButton.setVisibility(loading ? GONE : VISIBLE);
        mButton.setText("Retry");
        mText.setText(loading ? "Loading..." : message);
        mText.setVisibility(loading && !mShowLoadingText ? GONE : VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        requestFocus();
        if (mLoadingViewListener != null) {
            mLoadingViewListener.onLoadingViewShow(this);
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (mLoadingViewListener != null) {
            mLoadingViewListener.onLoadingViewHide(this);
        }
    }

    public void setMessage(CharSequence message) {
        mText.setText(message);
    }

    public void setIdleButtonText(CharSequence text) {
        mButton.setText(text);
    }

    public void showLoadingText(boolean show) {
        mShowLoadingText = show;
        if (mLoading) {
            mText.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setIdleStateListener(IdleStateListener listener) {
        mIdleStateListener = listener;
    }

    public void setLoadingViewListener(LoadingViewListener listener) {
        mLoadingViewListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mIdleStateListener != null) {
            mIdleStateListener.OnIdleButtonClick(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mLoadingViewListener != null && mLoadingViewListener.onBackKeyPressed(this)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
