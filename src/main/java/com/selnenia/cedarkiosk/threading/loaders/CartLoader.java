/*
 * Reads every cart issue from the local cart cache on the background thread and wraps the list in
 * a Response, with no network call. A fresh Response is installed through the base class before
 * any status is written, and that same object is returned.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.cache.object.CartIssue;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;

import java.util.ArrayList;

public class CartLoader extends BaseLoader<Response<ArrayList<? extends Issue>>> {
    
    public CartLoader(Context context) {
        super(context);
    }
    
    @Override
    public Response<ArrayList<? extends Issue>> loadInBackground() {
        setResponse(new Response<ArrayList<? extends Issue>>());
        try {
            ArrayList<CartIssue> issues = CartCacheProvider.selectAll(getContext());
            getResponse().setStatus(1);
            getResponse().setData(issues);
        } catch (Exception e) {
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
