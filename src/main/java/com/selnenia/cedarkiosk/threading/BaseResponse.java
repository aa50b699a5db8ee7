package com.selnenia.cedarkiosk.threading;

/**
 * A load's outcome: the status (1 done, 4 no connection, 8 bad data, 16 the server's message), the
 * data and an extra, the error for the failing statuses.
 */
public class BaseResponse<T, E>
{
    private int mStatus;
    private T mData;
    private E mExtra;

    public int getStatus()
    {
        return mStatus;
    }

    public void setStatus(int status)
    {
        mStatus = status;
    }

    public T getData()
    {
        return mData;
    }

    public void setData(T data)
    {
        mData = data;
    }

    public E getExtra()
    {
        return mExtra;
    }

    public void setExtra(E extra)
    {
        mExtra = extra;
    }
}
