package com.syteza.net.server.upload;

import com.syteza.net.model.HttpProgress;
import com.syteza.net.server.ProgressListener;

/**
 * Every callback defaults to doing nothing. The tag is the listener's key in its task, so equal
 * tags replace each other.
 */
public abstract class UploadListener<T> implements ProgressListener<T> {

    public final Object tag;

    public UploadListener(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onStart(HttpProgress progress) {
    }

    @Override
    public void onProgress(HttpProgress progress) {
    }

    @Override
    public void onError(HttpProgress progress) {
    }

    @Override
    public void onFinish(T t, HttpProgress progress) {
    }

    @Override
    public void onRemove(HttpProgress progress) {
    }
}
