package com.selnenia.cedarkiosk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.cedarkiosk.PackageActivity;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Package;
import com.selnenia.cedarkiosk.fragments.PackageIssuesFragment;

/**
 * The package's two pages: type 0, the single-issue purchases, and type 1, the subscription issues,
 * each with its total and remaining counts. A state adapter, so a new adapter for a reloaded
 * package builds new pages instead of reusing the old ones.
 */
public class PackagePagerAdapter extends FragmentStatePagerAdapter {

    protected PackageActivity mActivity;
    protected Package mPackage;
    protected boolean mEditMode;

    public PackagePagerAdapter(FragmentManager fm, PackageActivity activity, Package pkg, boolean editMode) {
        super(fm);
        mActivity = activity;
        mPackage = pkg;
        mEditMode = editMode;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PackageIssuesFragment.newInstance(0, mPackage.getNbIssuePurchases(),
                    mPackage.getRemainingIssuePurchases(), mPackage.getSingleIssuePurchases(), mEditMode);
        }
        return PackageIssuesFragment.newInstance(1, mPackage.getNbSubscriptions(),
                mPackage.getRemainingSubscriptions(), mPackage.getSubscriptionIssues(), mEditMode);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mActivity.getString(position == 0 ? R.string.package_page_single_issues
                : R.string.package_page_subscriptions);
    }
}
