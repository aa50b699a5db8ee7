/*
 * Runs one server purchase call on BaseTask's background path and turns its outcome into a
 * Response instead of letting it throw. executeAsync casts the first param to String and passes it
 * to ServerProxy.purchase. Connectivity failures become status 4 and data failures status 8 or 16,
 * with the exception kept as the extra for the caller to show.
 */
package com.selnenia.cedarkiosk.threading.tasks;

import android.content.Context;

import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseTask;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

/**
 * Records the purchase of free items on the server; the one param is the PurchasableItem JSON.
 * The data is the server's answer; statuses as the loaders report them.
 */
public class PurchaseTask extends BaseTask<Response<String>>
{
    public PurchaseTask(Context context)
    {
        super(context, new BaseTaskCommander<Response<String>>()
        {
            @Override
            public Response<String> executeAsync(Context context, Object... params)
            {
                // A new Response is built on each run, so no status or data carries over from an
                // earlier call.
                Response<String> response = new Response<String>();
                try
                {
                    // If purchase throws, setData is never reached, so a failing response keeps
                    // null data; status 1 is set only after the call returned.
                    response.setData(new ServerProxy(context).purchase((String) params[0]));
                    response.setStatus(1);
                } catch (ConnectivityException e)
                {
                    e.printStackTrace();
                    response.setStatus(4);
                    response.setExtra(e);
                } catch (DataException e)
                {
                    e.printStackTrace();
                    // Status 8 is the default for bad data; it is replaced by 16, with the cause
                    // as the extra, only when the DataException wraps a MessageException carrying
                    // the server's text.
                    response.setStatus(8);
                    response.setExtra(e);
                    if (e.getCause() instanceof MessageException)
                    {
                        response.setStatus(16);
                        response.setExtra(e.getCause());
                    }
                }
                return response;
            }
        });
    }
}
