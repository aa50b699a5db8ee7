/*
 * Asks the server for the payment response at a URL given to the constructor and reports only
 * whether that succeeded. Any value getPaymentResponse returns is not kept, so the Response has no
 * data, just status 1, 4, 8 or 16 and, on failure, the exception as extra.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

public class PaymentLoader extends BaseLoader<Response<Void>> {
    
    private String mUrl;
    
    public PaymentLoader(Context context, String url) {
        super(context);
        mUrl = url;
    }
    
    @Override
    public Response<Void> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<Void>());
        try {
            proxy.getPaymentResponse(mUrl);
            // Reached only when getPaymentResponse returns without throwing.
            getResponse().setStatus(1);
        } catch (ConnectivityException e) {
            e.printStackTrace();
            getResponse().setStatus(4);
            getResponse().setExtra(e);
        } catch (DataException e) {
            e.printStackTrace();
            getResponse().setStatus(8);
            getResponse().setExtra(e);
            // A MessageException cause replaces the outer exception as extra and turns status 8
            // into 16.
            if (e.getCause() != null && e.getCause() instanceof MessageException) {
                getResponse().setStatus(16);
                getResponse().setExtra(e.getCause());
            }
        }
        return getResponse();
    }
    
    
}
