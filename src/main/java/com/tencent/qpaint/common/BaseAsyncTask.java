/*
 * Subclasses override executeInBackground and may override onPostResult. doInBackground and
 * onPostExecute are final, so every task runs through this pair. executeRequest just calls
 * execute, so an instance runs at most once, as with any AsyncTask.
 */
package com.tencent.qpaint.common;

import android.os.AsyncTask;

/**
 * An AsyncTask that hands its caller's parameter array unchanged to executeInBackground and its
 * result to onPostResult on the UI thread.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Void, Object> {
    public final void executeRequest(Object... params) {
        execute(params);
    }

    protected abstract Object executeInBackground(Object[] params);

    protected void onPostResult(Object result) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return executeInBackground(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        onPostResult(result);
    }
}
