/*
 * Feeds a ViewPager one KioskPagerFragment per publication, built from the list entry at that
 * position. The list is kept by reference, not copied, so its current size sets the page count.
 */
package com.selnenia.cedarkiosk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.fragments.KioskPagerFragment;

import java.util.ArrayList;

/**
 * A kiosk carousel: one KioskPagerFragment page per publication.
 */
public class KioskPagerAdapter extends FragmentPagerAdapter {

    protected ArrayList<Publication> mPublications;

    public KioskPagerAdapter(FragmentManager fm, ArrayList<Publication> publications) {
        super(fm);
        mPublications = publications;
    }

    @Override
    public int getCount() {
        // An empty list gives zero pages.
        return mPublications.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the position
        // yet, so a built page keeps its first publication.
        return KioskPagerFragment.newInstance(mPublications.get(position));
    }
}
