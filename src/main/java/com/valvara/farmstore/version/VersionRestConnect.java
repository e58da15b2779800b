package com.valvara.farmstore.version;

import android.os.AsyncTask;

import com.valvara.farmstore.aws.EggRatesAsync;

/**
 * Asks the backend for the latest version code and hands it to the callback on the main thread.
 */
public class VersionRestConnect<T> extends AsyncTask<Object, Void, T> {

    private final VersionCallBack<T> callBack;

    public VersionRestConnect(VersionCallBack<T> callBack) {
        this.callBack = callBack;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(Object... params) {
        return (T) EggRatesAsync.get(EggRatesAsync.baseUrl + "/version", VersionInfo.class);
    }

    @Override
    protected void onPostExecute(T result) {
        if (result != null) {
            callBack.onSuccess(result);
        }
    }
}
