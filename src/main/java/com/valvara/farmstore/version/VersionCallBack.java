package com.valvara.farmstore.version;

/**
 * Receives the backend's version answer on the main thread.
 */
public interface VersionCallBack<T> {
    void onSuccess(T result);
}
