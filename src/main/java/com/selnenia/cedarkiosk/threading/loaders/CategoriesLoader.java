/*
 * Fetches the category list from the server through a ServerProxy on the background thread and
 * reports it in a Response whose status gives the outcome: 1 with data on success, 4 on a
 * connectivity failure, 8 on a data failure, and 16 when that data failure wraps a
 * MessageException.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.entities.Category;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

import java.util.ArrayList;

public class CategoriesLoader extends BaseLoader<Response<ArrayList<Category>>> {
    
    public CategoriesLoader(Context context) {
        super(context);
    }
    
    @Override
    public Response<ArrayList<Category>> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<ArrayList<Category>>());
        try {
            ArrayList<Category> categories = proxy.getCategories();
            // Status 1 is reached only if getCategories returned without throwing; on any caught
            // exception the data stays unset.
            getResponse().setStatus(1);
            getResponse().setData(categories);
        } catch (ConnectivityException e) {
            e.printStackTrace();
            getResponse().setStatus(4);
            getResponse().setExtra(e);
        } catch (DataException e) {
            e.printStackTrace();
            getResponse().setStatus(8);
            getResponse().setExtra(e);
            // Status 16 and the wrapped MessageException overwrite the 8 and the outer exception
            // set just above.
            if (e.getCause() != null && e.getCause() instanceof MessageException) {
                getResponse().setStatus(16);
                getResponse().setExtra(e.getCause());
            }
        }
        return getResponse();
    }
    
    
}
