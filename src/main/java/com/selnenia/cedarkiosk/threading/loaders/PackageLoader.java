/*
 * Fetches a single package object from the server through ServerProxy and returns it in a
 * Response: status 1 with the data on success, 4 with the exception on a connectivity failure, and
 * 8, or 16 with the wrapped MessageException, on a data failure.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.entities.Package;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

public class PackageLoader extends BaseLoader<Response<Package>> {
    
    public PackageLoader(Context context) {
        super(context);
    }
    
    @Override
    public Response<Package> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        // The response is created before the try so the catch blocks have an object to write to.
        setResponse(new Response<Package>());
        try {
            // If getPackage returns null, the response still has status 1, with null data.
            Package info = proxy.getPackage();
            getResponse().setStatus(1);
            getResponse().setData(info);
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
