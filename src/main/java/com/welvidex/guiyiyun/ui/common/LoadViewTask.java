package com.welvidex.guiyiyun.ui.common;

import android.os.AsyncTask;

import com.welvidex.widget.LoadView;

/**
 * Loads what a screen shows while its load view turns: once loaded, the load view is done and the screen shows the
 * result; a failed load leaves the error in the load view with its retry button.
 */
public abstract class LoadViewTask<T> extends AsyncTask<Void, Void, T> {
    private final LoadView loadView;
    private Exception e;

    protected LoadViewTask(LoadView loadView) {
        this.loadView = loadView;
    }

    /** Reads the data from the server (on the worker thread). */
    protected abstract T load() throws Exception;

    /** Shows the loaded data. */
    protected abstract void show(T result);

    @Override
    protected void onPreExecute() {
        loadView.startLoad();
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return load();
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (e == null) {
            loadView.completeLoad();
            show(result);
        } else {
            loadView.setError(e.getMessage());
        }
    }
}
