package com.syteza.net.request.callback;

import com.syteza.net.model.HttpProgress;
import com.syteza.net.model.HttpResponse;
import com.syteza.net.request.base.Request;
import com.syteza.net.utils.NetLogger;

/**
 * Callback with empty defaults; subclasses supply convertResponse and override what they need.
 */
public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onCacheSuccess(HttpResponse<T> response) {
    }

    @Override
    public void onSuccess(HttpResponse<T> response) {
    }

    @Override
    public void onError(HttpResponse<T> response) {
        NetLogger.printStackTrace(response.getException());
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(HttpProgress progress) {
    }

    @Override
    public void downloadProgress(HttpProgress progress) {
    }
}
