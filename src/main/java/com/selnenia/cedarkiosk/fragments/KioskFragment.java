/*
 * Shows a category's publications as a kiosk layout of single covers and swipeable carousels,
 * built on the loading flow of PublicationsFragment. When a list arrives, onLoadSuccess clears
 * earlier views and installs a KioskHandler on the kiosk image view. Its drawAtPositions places
 * the first publications as covers at the given rectangles and splits the rest across ViewPager
 * carousels. Covers use this fragment as click listener and carry their Publication as tag, which
 * onClick uses to send an analytics event and open IssuesActivity. generateId gives each carousel
 * pager its own view id.
 */
package com.selnenia.cedarkiosk.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.IssuesActivity;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.KioskPagerAdapter;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.BufferProvider;
import com.selnenia.cedarkiosk.handlers.KioskHandler;
import com.selnenia.cedarkiosk.threading.Response;
import com.google.analytics.tracking.android.EasyTracker;
import com.mon.reloaded.ui.lazyimage.LazyImage;
import com.mon.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class KioskFragment extends PublicationsFragment implements View.OnClickListener {
    protected View mView;
    protected KioskHandler mKioskHandler;

    /**
     * With no EXTRA_RELOAD_FLAG, PublicationsFragment reads the flag as true, so an instance made
     * here loads through the loader and skips the cache.
     */
    public static KioskFragment newInstance(long category_id) {
        KioskFragment f = new KioskFragment();
        Bundle b = new Bundle();
        // Normal mode makes PublicationsFragment load by category and listen for category-change
        // broadcasts.
        b.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_NORMAL);
        b.putLong(LocalExtra.EXTRA_CATEGORY_ID, category_id);
        f.setArguments(b);
        return f;
    }

    public static KioskFragment newInstance(long category_id, boolean loadAPI) {
        KioskFragment f = KioskFragment.newInstance(category_id);
        // Stores the reload flag in the same arguments Bundle. When false, attemptLoad
        // tries the cached publications before loading.
        f.getArguments().putBoolean(LocalExtra.EXTRA_RELOAD_FLAG, loadAPI);
        return f;
    }

    @Override
    public View createView() {
        mView = View.inflate(getContext(), R.layout.kiosk_fragment, null);
        return mView;
    }

    @Override
    public void modifyLoadingView(LoadingView loadingView) {
        super.modifyLoadingView(loadingView);
        loadingView.setBackgroundResource(R.drawable.bg_grey);
    }

    @Override
    public void onLoadSuccess(final ArrayList<Publication> publications) {
        final RelativeLayout mLayout = (RelativeLayout) mView.findViewById(R.id.kiosk_wrapper);
        View mImageView = mView.findViewById(R.id.kiosk_imageView);
        // Removes every child but the first, so a reload or category change does not stack new
        // covers and pagers on top of the previous ones.
        mLayout.removeViews(1, mLayout.getChildCount() - 1);
        mKioskHandler = new KioskHandler(mImageView) {
            @Override
            public void drawAtPositions(Rect[] rects, Rect[] carousels) {
                BufferProvider bp = ((AppContext) KioskFragment.this.getContext().getApplicationContext())
                        .getBufferProvider();
                ArrayList<Publication> images = null;
                ArrayList<Publication> carousel = null;
                // Covers fill the slots first and the overflow goes to carousels: 10 publications
                // with 3 slots give 3 covers and a carousel list of 7. With 3 or fewer, carousel
                // stays null and any spare slots stay empty.
                if (publications.size() <= rects.length) {
                    images = publications;
                } else {
                    images = new ArrayList<Publication>(publications.subList(0, rects.length));
                    carousel = new ArrayList<Publication>(publications.subList(rects.length, publications.size()));
                }
                for (int i = 0; i < images.size(); i++) {
                    Rect r = rects[i];
                    Publication p = images.get(i);

                    // Each view is sized to its rectangle and placed by absolute margins inside
                    // the RelativeLayout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r.width(), r.height());
                    params.leftMargin = r.left;
                    params.topMargin = r.top;

                    LazyImage mImageView = (LazyImage) KioskFragment.this.getContext().getLayoutInflater()
                            .inflate(R.layout.kiosk_image, mLayout, false);
                    mImageView.loadBitmap(bp.getImageBuffer(), p.getImage());
                    mImageView.setOnClickListener(KioskFragment.this);
                    // The tag is what onClick reads back to know which publication was tapped.
                    mImageView.setTag(p);
                    mLayout.addView(mImageView, params);
                }
                if (carousel != null) {
                    int car_len = carousels.length;
                    int car_feeds_len = carousel.size();
                    // Carousel items per pager, rounded to the nearest whole. For example, 7 items
                    // over 3 pagers gives 7/3 + 0.5 = 2.83, so 2 each. With fewer items than
                    // pagers, the first pager gets all of them.
                    int each = car_len > car_feeds_len ? car_feeds_len : (int) (((float) car_feeds_len / (float) car_len) + 0.5f);

                    for (int i = 0; i < car_len; i++) {
                        int start = i * each;
                        // The last pager takes the rest of the list, and no pager reaches past its
                        // end. With 7 items and each = 2, pager 2 gets items 4, 5 and 6.
                        int end = (start + each) > car_feeds_len || i == car_len - 1 ? car_feeds_len : (start + each);
                        // Rounding can leave later pagers with nothing: 6 items over 4 pagers
                        // gives each = 2, so pagers 0 to 2 take 2 items each and pager 3 starts at
                        // 6 and is skipped.
                        if (start < car_feeds_len) {
                            ArrayList<Publication> sub = new ArrayList<Publication>(carousel.subList(start, end));
                            Rect r = carousels[i];
                            ViewPager pager = new ViewPager(KioskFragment.this.getContext());
                            // Each pager added to the layout gets a distinct id from generateId
                            // rather than sharing one.
                            pager.setId(KioskFragment.generateId());
                            KioskPagerAdapter adapter = new KioskPagerAdapter(
                                    KioskFragment.this.getChildFragmentManager(), sub);
                            pager.setAdapter(adapter);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r.width(), r.height());
                            params.leftMargin = r.left;
                            params.topMargin = r.top;
                            mLayout.addView(pager, params);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onLoadError(Response<ArrayList<Publication>> response) {
        mLoadingView.setBackgroundResource(R.drawable.bg_grey);
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with compareAndSet. It loops again when
     * another thread moved the counter in between, so concurrent callers get different values.
     */
    public static int generateId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // Keep generated ids at or below 0x00FFFFFF.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Publication) {
            Publication p = (Publication) tag;
            EasyTracker.getTracker().sendEvent("HomeActivity", p.getName(), "selected", 0L);
            Intent i = new Intent(getContext(), IssuesActivity.class);
            i.putExtra(LocalExtra.EXTRA_PUBLICATION, p);
            startActivity(i);
        }
    }
}
