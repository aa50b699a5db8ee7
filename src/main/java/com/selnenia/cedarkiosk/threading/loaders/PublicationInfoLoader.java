/*
 * Loads the details of one publication from the server, passes its issue list through
 * Issue.adjustList, and returns those issues in a Response. On success it also attaches the
 * fetched PublicationInfo to the Publication passed in, so the caller's object is changed as a
 * side effect. Failures map to status 4, 8 or 16 with the exception as extra.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.data.server.objects.PublicationInfo;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

import java.util.ArrayList;

public class PublicationInfoLoader extends BaseLoader<Response<ArrayList<? extends Issue>>> {
    
    private Publication mPublication;
    
    public PublicationInfoLoader(Context context, Publication publication) {
        super(context);
        mPublication = publication;
    }
    
    @Override
    public Response<ArrayList<? extends Issue>> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<ArrayList<? extends Issue>>());
        try {
            PublicationInfo publicationInfo = proxy.getPublicationInfo(mPublication.getId());
            // adjustList runs before the list is put in the response, with the publication and
            // null as its extra arguments, where the purchased-issues loader passes true.
            Issue.adjustList(getContext(), mPublication, publicationInfo.getIssues(), null);
            getResponse().setStatus(1);
            getResponse().setData(publicationInfo.getIssues());
            // setInfo runs last, so the publication is updated only when every earlier step in the
            // try succeeded.
            mPublication.setInfo(publicationInfo);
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
