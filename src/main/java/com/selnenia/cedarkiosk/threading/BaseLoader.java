package com.selnenia.cedarkiosk.threading;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * The loader every screen load extends: loadInBackground fills the response held here and returns
 * it. A started loader hands over the result it already delivered, or else loads.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T>
{
    private T mResponse;
    /**
     * The last delivered result; the response itself is not handed over while a load still fills
     * it.
     */
    private T mResult;

    public BaseLoader(Context context)
    {
        super(context);
    }

    public T getResponse()
    {
        return mResponse;
    }

    public void setResponse(T response)
    {
        mResponse = response;
    }

    @Override
    protected void onStartLoading()
    {
        if (mResult != null)
            deliverResult(mResult);
        else
            forceLoad();
    }

    @Override
    public void deliverResult(T data)
    {
        mResult = data;
        super.deliverResult(data);
    }
}
