package com.syteza.net.request.callback;

import com.syteza.net.model.HttpProgress;
import com.syteza.net.model.HttpResponse;
import com.syteza.net.request.base.Request;
import com.syteza.net.request.callback.convert.Converter;

/**
 * Callbacks of an asynchronous request. Everything but convertResponse runs on the main thread;
 * onFinish follows onSuccess or onError.
 */
public interface Callback<T> extends Converter<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(HttpResponse<T> response);

    void onCacheSuccess(HttpResponse<T> response);

    void onError(HttpResponse<T> response);

    void onFinish();

    void uploadProgress(HttpProgress progress);

    void downloadProgress(HttpProgress progress);
}
