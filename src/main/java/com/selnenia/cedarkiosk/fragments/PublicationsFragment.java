/*
 * Loads a list of publications through a single loader and hands it to subclasses, which supply
 * the content view and react in onLoadSuccess and onLoadError. onCreate reads mode, category,
 * query and reload flag from the arguments, onCreateView wraps the subclass view with a
 * LoadingView, and onResume starts the load. In normal and search modes a broadcast receiver calls
 * onCategoryChanged or onQuerySubmitted. These store the new value, force a fresh load and restart
 * the loader so it is rebuilt with that value. When the reload flag is off, cached publications
 * are shown without touching the loader.
 */
package com.selnenia.cedarkiosk.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.listeners.OnCategoryChangeListener;
import com.selnenia.cedarkiosk.listeners.OnQueryChangeListener;
import com.selnenia.cedarkiosk.receivers.CategoryChangeReceiver;
import com.selnenia.cedarkiosk.receivers.QueryChangeReceiver;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.PublicationsLoader;
import com.google.gson.reflect.TypeToken;
import com.mon.reloaded.networking.exceptions.DataException;
import com.mon.reloaded.networking.json.JsonProvider;
import com.mon.reloaded.ui.loadingview.LoadingView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Base class for screens that load a publication list through one loader. The mode picks the
 * source: MODE_NORMAL a category, MODE_PURCHASED the purchased publications and MODE_SEARCH a
 * search query.
 */
public abstract class PublicationsFragment extends BaseFragment implements OnCategoryChangeListener,
        OnQueryChangeListener, LoaderManager.LoaderCallbacks<Response<ArrayList<Publication>>> {

    /**
     * The only loader id; onCreateLoader and onLoadFinished ignore any other.
     */
    protected static final int LOADER_PUBLICATION = 1;

    protected CategoryChangeReceiver mCategoryChangeReceiver;
    protected QueryChangeReceiver mQueryChangeReceiver;
    protected long mCategoryId;
    /**
     * False means attemptLoad tries the cached list first; category and query changes set it back
     * to true.
     */
    protected boolean mLoadAPI;
    protected String mQuery;

    protected int mode = Config.MODE_NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing reload flag defaults to true, which means loading through the loader.
        mLoadAPI = getArguments().getBoolean(LocalExtra.EXTRA_RELOAD_FLAG, true);
        mode = getArguments().getInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_NORMAL);
        mCategoryId = getArguments().getLong(LocalExtra.EXTRA_CATEGORY_ID);
        mQuery = getArguments().getString(LocalExtra.EXTRA_QUERY);

        mCategoryChangeReceiver = new CategoryChangeReceiver(this);
        mQueryChangeReceiver = new QueryChangeReceiver(this);
    }

    public abstract View createView();

    public void modifyLoadingView(LoadingView loadingView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = LoadingView.attachToLoneView(createView());
        // The code takes child 1 of the wrapping layout as the loading view; it starts hidden
        // until attemptLoad shows it.
        mLoadingView = (LoadingView) view.getChildAt(1);
        mLoadingView.hide();
        modifyLoadingView(mLoadingView);
        return view;
    }

    @Override
    public void onResume() {
        // onCreateView has run by now, so mLoadingView exists. With restart false, an existing
        // loader is reused and its last result delivered again rather than loaded anew.
        attemptLoad(false);
        super.onResume();
    }

    @Override
    public void onStart() {
        if (mode == Config.MODE_NORMAL) {
            // Only normal and search modes listen for changes. onStop unregisters by the same test,
            // so mode must not change between start and stop.
            getContext().registerReceiver(mCategoryChangeReceiver, CategoryChangeReceiver.CATEGORY_CHANGE_RECEIVER);
        } else if (mode == Config.MODE_SEARCH) {
            getContext().registerReceiver(mQueryChangeReceiver, QueryChangeReceiver.QUERY_CHANGE_RECEIVER);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mode == Config.MODE_NORMAL) {
            getContext().unregisterReceiver(mCategoryChangeReceiver);
        } else if (mode == Config.MODE_SEARCH) {
            getContext().unregisterReceiver(mQueryChangeReceiver);
        }
        super.onStop();
    }

    /**
     * The loader gets mCategoryId only when it is created, so the restart in attemptLoad is needed
     * for the new category to take effect.
     */
    @Override
    public void onCategoryChanged(long category_id) {
        mLoadAPI = true;
        mCategoryId = category_id;
        attemptLoad(true);
    }

    @Override
    public void onQuerySubmitted(String query) {
        mLoadAPI = true;
        mQuery = query;
        attemptLoad(true);
    }

    public abstract void onLoadSuccess(ArrayList<Publication> publications);

    public abstract void onLoadError(Response<ArrayList<Publication>> response);

    @Override
    public Loader<Response<ArrayList<Publication>>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_PUBLICATION:
                switch (mode) {
                    case Config.MODE_NORMAL:
                        return new PublicationsLoader(getContext(), mCategoryId);
                    case Config.MODE_PURCHASED:
                        return new PublicationsLoader(getContext(), true);
                    case Config.MODE_SEARCH:
                        return new PublicationsLoader(getContext(), mQuery);
                }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Response<ArrayList<Publication>>> loader, Response<ArrayList<Publication>> data) {
        switch (loader.getId()) {
            case LOADER_PUBLICATION:
                // Status 4 or a missing result leaves the loading view idle in its normal style,
                // and onLoadError runs only when there is a response to pass. Statuses other than
                // 1, 4, 8 and 16 change nothing, so the loading view stays in its loading state.
                if (data == null || data.getStatus() == 4) {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView);
                    if (data != null) {
                        onLoadError(data);
                    }
                } else if (data.getStatus() == 1) {
                    mLoadingView.hide();
                    onLoadSuccess(data.getData());
                } else if (data.getStatus() == 8) {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
                    onLoadError(data);
                } else if (data.getStatus() == 16) {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
                    // Only status 16 shows the message carried in the response extra.
                    mLoadingView.setMessage(data.getExtra().getMessage());
                    onLoadError(data);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<ArrayList<Publication>>> loader) {

    }

    public void attemptLoad(boolean restart) {
        // A search with an empty query does nothing, leaving the loading view as it was.
        if (mode == Config.MODE_SEARCH) {
            if (TextUtils.isEmpty(mQuery)) {
                return;
            }
        }

        mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingView);
        mLoadingView.show();
        // The idle button retries with a restart, so a loader whose load failed is rebuilt rather
        // than reused.
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView loadingView) {
                super.OnIdleButtonClick(loadingView);
                attemptLoad(true);
            }
        });

        // Cached data skips the loader only when reload is off and the cache read returns a list;
        // otherwise loading falls through.
        if (!mLoadAPI) {
            ArrayList<Publication> stored = getStoredData();
            if (stored != null) {
                mLoadingView.hide();
                onLoadSuccess(stored);
                return;
            }
        }

        // With restart, a loader that does not exist yet is created with initLoader, and an
        // existing one is replaced through restartLoader.
        if (!restart) {
            getLoaderManager().initLoader(LOADER_PUBLICATION, null, this);
        } else {
            if (getLoaderManager().getLoader(LOADER_PUBLICATION) == null) {
                getLoaderManager().initLoader(LOADER_PUBLICATION, null, this);
            } else {
                getLoaderManager().restartLoader(LOADER_PUBLICATION, null, this);
            }
        }
    }

    public ArrayList<Publication> getStoredData() {
        ArrayList<Publication> stored = null;
        try {
            // The TypeToken carries the full generic list type to the JSON reader, which a plain
            // class literal would lose.
            Type type = new TypeToken<ArrayList<Publication>>() {
            }.getType();
            stored = (ArrayList<Publication>) JsonProvider.getCachedObject(getContext(),
                    LocalExtra.EXTRA_TEMP_PUBLICATIONS, type);
        } catch (DataException e) {
            e.printStackTrace();
        }
        return stored;
    }
}
