/*
 * Declares the strategy a cached request follows: building a cache entry, running the request
 * synchronously or through a callback, analysing the raw OkHttp response, reporting success or
 * error, and tracking execution and cancellation.
 */
package com.syteza.net.cache;

import com.syteza.net.model.HttpResponse;
import com.syteza.net.request.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public interface ICachePolicy<T> {
    /**
     * Different response result can get different data type.
     * byte[] / String / JSONObject / Image / File / etc
     */
    boolean onAnalysisResponse(Call call, Response response);

    CacheEntity<T> prepareCache();

    HttpResponse<T> requestSync(CacheEntity<T> cacheEntity);

    void requestAsync(CacheEntity<T> cacheEntity, Callback<T> callback);

    void onSuccess(HttpResponse<T> success);

    void onError(HttpResponse<T> error);

    Call prepareRawCall() throws Throwable;

    boolean isExecuted();

    void cancel();

    boolean isCanceled();
}
