/*
 * Loads the issues of one publication that the user has purchased, runs them through
 * Issue.adjustList with the flag true, and returns them in a Response. The publication passed to
 * the constructor supplies the id for the request and is also handed to adjustList. Failures map
 * to status 4, 8 or 16 with the exception as extra.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

import java.util.ArrayList;

public class PurchasedIssuesLoader extends BaseLoader<Response<ArrayList<? extends Issue>>> {
    
    private Publication mPublication;
    
    public PurchasedIssuesLoader(Context context, Publication publication) {
        super(context);
        mPublication = publication;
    }
    
    @Override
    public Response<ArrayList<? extends Issue>> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<ArrayList<? extends Issue>>());
        try {
            ArrayList<PublicationIssue> issues = proxy.getPurchasedIssues(mPublication.getId());
            // adjustList runs before the response gets its data, so callers receive the adjusted
            // list; the true argument stands where the publication-info loader passes null.
            Issue.adjustList(getContext(), mPublication, issues, true);
            getResponse().setStatus(1);
            getResponse().setData(issues);
        } catch (ConnectivityException e) {
            e.printStackTrace();
            getResponse().setStatus(4);
            getResponse().setExtra(e);
        } catch (DataException e) {
            e.printStackTrace();
            getResponse().setStatus(8);
            getResponse().setExtra(e);
            // A MessageException cause becomes the extra and raises the status from 8 to 16.
            if (e.getCause() != null && e.getCause() instanceof MessageException) {
                getResponse().setStatus(16);
                getResponse().setExtra(e.getCause());
            }
        }
        return getResponse();
    }
}
