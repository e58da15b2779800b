package com.valvara.farmstore.aws;

/**
 * Receives the parsed backend answer on the main thread. It is not called when the request fails.
 */
public interface CallBack<T> {
    void onSuccess(T result);
}
