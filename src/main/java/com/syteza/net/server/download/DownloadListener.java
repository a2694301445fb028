/*
 * Base listener whose callbacks all do nothing, so subclasses override only the events they need;
 * the final tag is the key DownloadBlockTask stores it under, and it picks which listener is
 * replaced or removed.
 */
package com.syteza.net.server.download;

import com.syteza.net.model.HttpProgress;
import com.syteza.net.server.ProgressListener;

import java.io.File;

public abstract class DownloadListener implements ProgressListener<File> {

    public final Object tag;

    public DownloadListener(Object tag) {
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
    public void onFinish(File file, HttpProgress progress) {
    }

    @Override
    public void onRemove(HttpProgress progress) {

    }
}
