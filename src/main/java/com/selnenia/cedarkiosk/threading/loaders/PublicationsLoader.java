/*
 * Fetches a list of publications from the server in the mode fixed at construction and returns it
 * in a Response. In the category mode the list is also stored locally under
 * LocalExtra.EXTRA_TEMP_PUBLICATIONS through JsonProvider, while the purchased and search modes
 * only return their results. Failures map to status 4, 8 or 16 with the exception as extra.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;
import com.mon.reloaded.networking.json.JsonProvider;

import java.util.ArrayList;

/**
 * Loads publications in one of three modes chosen by constructor: by category, purchased or by
 * search query.
 */
public class PublicationsLoader extends BaseLoader<Response<ArrayList<Publication>>> {
    
    protected long mCategoryId;
    
    /**
     * Each public constructor sets this to one of the Config mode constants, and the switch in
     * loadInBackground reads it. Which field is used depends on it: mCategoryId for the category
     * mode and mQuery for search.
     */
    protected int mode;
    
    protected String mQuery;
    
    /**
     * Leaves mode, mCategoryId and mQuery at their Java defaults.
     */
    private PublicationsLoader(Context context) {
        super(context);
    }
    
    public PublicationsLoader(Context context, long categoryId) {
        super(context);
        mode = Config.MODE_NORMAL;
        mCategoryId = categoryId;
    }
    
    /**
     * Only the parameter's type selects this overload; its value is never read, so passing false
     * still loads purchased publications.
     */
    public PublicationsLoader(Context context, boolean purchased) {
        super(context);
        mode = Config.MODE_PURCHASED;
    }
    
    public PublicationsLoader(Context context, String query) {
        super(context);
        mode = Config.MODE_SEARCH;
        mQuery = query;
    }
    
    @Override
    public Response<ArrayList<Publication>> loadInBackground() {
        try {
            setResponse(new Response<ArrayList<Publication>>());
            ServerProxy proxy = new ServerProxy(getContext());
            // Status 1 is set before the switch. A thrown exception overwrites it, and a mode that
            // matches no case returns status 1 with no data.
            getResponse().setStatus(1);
            switch (mode) {
                case Config.MODE_NORMAL:
                    ArrayList<Publication> publications = proxy.getPublications(mCategoryId);
                    getResponse().setData(publications);
                    JsonProvider.storeObject(getContext(), LocalExtra.EXTRA_TEMP_PUBLICATIONS, publications);
                    break;
                case Config.MODE_PURCHASED:
                    getResponse().setData(proxy.getPurchasedPublications());
                    break;
                case Config.MODE_SEARCH:
                    getResponse().setData(proxy.search(mQuery));
                    break;
                default:
                    break;
            }
        } catch (ConnectivityException e) {
            e.printStackTrace();
            getResponse().setStatus(4);
            getResponse().setExtra(e);
        } catch (DataException e) {
            e.printStackTrace();
            getResponse().setStatus(8);
            getResponse().setExtra(e);
            if (e.getCause() != null && e.getCause() instanceof MessageException) {
                getResponse().setStatus(16);
                getResponse().setExtra(e.getCause());
            }
        }
        return getResponse();
    }
}
