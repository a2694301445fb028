/*
 * Adapter over a Request that runs either synchronously, returning an HttpResponse, or
 * asynchronously through a Callback, with cancellation and cloning.
 */
package com.syteza.net.request.adapter;

import com.syteza.net.model.HttpResponse;
import com.syteza.net.request.base.Request;
import com.syteza.net.request.callback.Callback;

/**
 * call适配接口
 */
public interface Call<T> {
    Request getRequest();

    HttpResponse<T> execute() throws Exception;

    void execute(Callback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Call<T> clone();
}
