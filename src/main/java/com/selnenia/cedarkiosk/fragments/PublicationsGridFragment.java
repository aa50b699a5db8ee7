/*
 * Shows a grid of publications and reacts to clicks according to the mode stored in its arguments.
 * A static factory fills the arguments, and the superclass reads them. createView inflates the
 * layout into mView. onLoadSuccess then fills that view, so createView must run first. In
 * purchased mode the placeholder is shown as soon as the view is created, and it is hidden again
 * only if the load returns at least one publication.
 */
package com.selnenia.cedarkiosk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnenia.cedarkiosk.IssuesActivity;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.PublicationsGridAdapter;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.utils.DisplayUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Grid of publications whose behaviour depends on the mode stored in its arguments; purchased
 * mode opens purchased issues in place, every other mode opens IssuesActivity.
 */
public class PublicationsGridFragment extends PublicationsFragment implements AdapterView.OnItemClickListener
{
    /**
     * Kept from createView so that onLoadSuccess and the placeholder toggling can find child views
     * without inflating the layout a second time.
     */
    private View mView;

    /**
     * Builds a category listing in normal mode; the category id is read back from the arguments by
     * the superclass.
     */
    public static PublicationsGridFragment newInstance(long categoryId)
    {
        PublicationsGridFragment f = new PublicationsGridFragment();

        Bundle args = new Bundle();
        args.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_NORMAL);
        args.putLong(LocalExtra.EXTRA_CATEGORY_ID, categoryId);
        f.setArguments(args);

        return f;
    }

    /**
     * Reuses the normal-mode factory and then adds the reload flag to the Bundle that factory
     * attached, so the result has the mode, the category id and the flag together.
     */
    public static PublicationsGridFragment newInstance(long categoryId, boolean loadAPI)
    {
        PublicationsGridFragment f = newInstance(categoryId);

        f.getArguments().putBoolean(LocalExtra.EXTRA_RELOAD_FLAG, loadAPI);

        return f;
    }

    /**
     * Search listing in search mode, keyed by the query string instead of a category.
     */
    public static PublicationsGridFragment newInstance(String query)
    {
        PublicationsGridFragment f = new PublicationsGridFragment();

        Bundle args = new Bundle();
        args.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_SEARCH);
        args.putString(LocalExtra.EXTRA_QUERY, query);
        f.setArguments(args);

        return f;
    }

    /**
     * Purchased listing in purchased mode, with no category or query argument.
     */
    public static PublicationsGridFragment newInstancePurchased()
    {
        PublicationsGridFragment f = new PublicationsGridFragment();

        Bundle args = new Bundle();
        args.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_PURCHASED);
        f.setArguments(args);

        return f;
    }

    @Override
    public View createView()
    {
        mView = View.inflate(getContext(), R.layout.publications_grid_fragment, null);

        // The placeholder starts visible in purchased mode so that something shows while loading;
        // onLoadSuccess decides its final state.
        if (mode == Config.MODE_PURCHASED)
            mView.findViewById(R.id.publications_placeholder).setVisibility(View.VISIBLE);

        return mView;
    }

    @Override
    public void onLoadSuccess(ArrayList<Publication> publications)
    {
        // Columns are sized by density-independent width, with each column given 160 dp. For
        // example, a width of 1080 px at 320 dpi gives a density of 2 and 540 dp, and 540 / 160 =
        // 3.375 truncates to 3 columns.
        DisplayUtils.Resolution res = DisplayUtils.retreiveResolution(getContext());
        float density = getResources().getDisplayMetrics().densityDpi / 160f;
        float dpWidth = (res.getWidth() / density);
        int numColumns = (int) (dpWidth / 160f);

        GridView grid = (GridView) mView.findViewById(R.id.publications_gridView);
        PublicationsGridAdapter adapter = new PublicationsGridAdapter(getContext(), publications);
        grid.setAdapter(adapter);
        grid.setNumColumns(numColumns);

        grid.setOnItemClickListener(this);

        // Only purchased mode uses the placeholder. An empty result leaves it visible, and any
        // publication hides it.
        if (mode == Config.MODE_PURCHASED)
        {
            if (publications.size() == 0)
                mView.findViewById(R.id.publications_placeholder).setVisibility(View.VISIBLE);
            else
                mView.findViewById(R.id.publications_placeholder).setVisibility(View.GONE);
       }
    }

    @Override
    public void onLoadError(Response<ArrayList<Publication>> result)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Publication publication = (Publication) parent.getItemAtPosition(position);

        // Each click sends one analytics event, labelled with the publication name, before
        // navigation.
        EasyTracker.getTracker().sendEvent("HomeActivity", publication.getName(), "selected", 0L);

        switch (mode)
        {
            case Config.MODE_PURCHASED:
                // Uses add rather than replace, so the grid stays underneath the issues fragment.
                // Because of addToBackStack, pressing back removes the fragment and returns to the
                // grid.
                getContext().getSupportFragmentManager().beginTransaction()
                        .add(R.id.purchased_wrapper, PurchasedIssuesFragment.newInstance(publication))
                        .addToBackStack(null)
                        .commit();

                break;

            default:
                Intent intent = new Intent(getContext(), IssuesActivity.class);
                intent.putExtra(LocalExtra.EXTRA_PUBLICATION, publication);
                startActivity(intent);

                break;
        }
    }
}
