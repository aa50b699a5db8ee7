package com.selnenia.cedarkiosk.threading.tasks;

import android.content.Context;

import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseTask;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

/**
 * Includes one issue or subscription issue into the user's bought package. The params are item id
 * (Long), item type (Integer), purchased package id and meta issue id (Long, may be null); the data
 * is the purchase id, 0 when the server refused. Statuses as the loaders report them.
 */
public class IncludeTask extends BaseTask<Response<Long>>
{
    public IncludeTask(Context context)
    {
        super(context, new BaseTaskCommander<Response<Long>>()
        {
            @Override
            public Response<Long> executeAsync(Context context, Object... params)
            {
                Response<Long> response = new Response<Long>();
                try
                {
                    long purchaseId = new ServerProxy(context).include((Long) params[0],
                            (Integer) params[1], (Long) params[2], (Long) params[3]);
                    response.setStatus(1);
                    response.setData(purchaseId);
                } catch (ConnectivityException e)
                {
                    e.printStackTrace();
                    response.setStatus(4);
                    response.setExtra(e);
                } catch (DataException e)
                {
                    e.printStackTrace();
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
