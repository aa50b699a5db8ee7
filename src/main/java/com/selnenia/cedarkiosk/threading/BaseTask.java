/*
 * Wraps one AsyncTask at a time: executeAsync builds a TaskLoader whose background step calls the
 * BaseTaskCommander with the stored context, while the optional BaseTaskCallback hears about
 * start, completion and cancellation on the main thread. The running and asyncFinished flags are
 * shared by the outer object and whichever loader is current. They gate later executeAsync calls:
 * one-time mode skips runs after a non-null result, and non-override mode skips while a task is
 * active.
 */
package com.selnenia.cedarkiosk.threading;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseTask<T>
{
    private BaseTaskCallback<T> mCallback;
    private Context mContext;
    private boolean running = false;
    private boolean asyncFinished = false;
    private TaskLoader mTask;
    private BaseTaskCommander<T> mCommander;

    public BaseTask(Context context)
    {
        this(context, null);
    }

    public BaseTask(Context context, BaseTaskCommander<T> commander)
    {
        this.mContext = context;
        this.mCommander = commander;
    }


    public BaseTask<T> setTaskCallback(BaseTaskCallback<T> callback)
    {
        this.mCallback = callback;
        return this;
    }

    public void executeAsync(Object... params)
    {
        executeAsync(false, false, params);
    }

    public void executeAsync(boolean oneTimeExecution, boolean overrideRunning, Object... params)
    {
        // Reduces to !oneTimeExecution || !asyncFinished, so a one-time task runs again until some
        // run returns non-null.
        if ((oneTimeExecution && !asyncFinished) || !oneTimeExecution)
        {
            // Reduces to overrideRunning || !isRunning(); for example, (false, false) while a run
            // is active does nothing.
            if (overrideRunning || (!overrideRunning && !isRunning()))
            {
                if (overrideRunning)
                    cancelAsync();

                mTask = new TaskLoader()
                {
                    @Override
                    protected T doInBackground(Object... params)
                    {
                        if (mCommander != null)
                            return mCommander.executeAsync(mContext, params);
                        return null;
                    }
                };

                // AsyncTask.execute calls onPreExecute synchronously on the calling thread, so
                // isRunning() is already true when executeAsync returns.
                mTask.execute(params);
            }
        }
    }

    public void cancelAsync()
    {
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            mTask.cancel(true);
            // running is cleared immediately because onCancelled is only posted to the main thread
            // later.
            running = false;
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    abstract class TaskLoader extends AsyncTask<Object, Void, T>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            running = true;
            asyncFinished = false;

            if (mCallback != null)
                mCallback.onPreExecute();
        }

        @Override
        protected abstract T doInBackground(Object... params);

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // A task replaced by a newer one leaves running to the newer task.
            if (mTask == this)
                running = false;

            if (mCallback != null)
                mCallback.onTaskCanceled();
        }

        @Override
        protected void onPostExecute(T result)
        {
            super.onPostExecute(result);
            running = false;

            // A null result, including every run with no commander, leaves asyncFinished false.
            if (result != null)
                asyncFinished = true;

            if (mCallback != null)
                mCallback.onPostExecute(result);
        }
    }

    /**
     * Only onPostExecute must be implemented; the other hooks default to doing nothing.
     */
    public abstract static class BaseTaskCallback<T> 
    {
        abstract public void onPostExecute(T response);

        public void onTaskCanceled()
        {

        }

        public void onPreExecute()
        {

        }
    }

    public interface BaseTaskCommander<T>
    {
        public T executeAsync(Context context, Object... params);
    }
}
