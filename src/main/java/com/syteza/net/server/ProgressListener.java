package com.syteza.net.server;

import com.syteza.net.model.HttpProgress;

/**
 * Events of one transfer task. onFinish hands over the result: the file of a download, the
 * converted response of an upload.
 */
public interface ProgressListener<T> {

    void onStart(HttpProgress progress);

    void onProgress(HttpProgress progress);

    void onError(HttpProgress progress);

    void onFinish(T t, HttpProgress progress);

    void onRemove(HttpProgress progress);
}
