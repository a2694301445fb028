package com.syteza.net.server.upload;

import android.content.ContentValues;

import com.syteza.net.db.UploadDaoImpl;
import com.syteza.net.exception.HttpException;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.base.BodyRequest;
import com.syteza.net.request.base.ProgressRequestBody;
import com.syteza.net.request.callback.convert.Converter;
import com.syteza.net.server.OkHttpUpload;
import com.syteza.net.utils.NetLogger;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sends one request on OkHttpUpload's pool and keeps its progress under the tag in the upload
 * table. A response other than 2xx is an error; otherwise the body passes through the request's
 * converter and the result is the value of the future and of onFinish.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class UploadTask<T> implements Callable<T> {

    public HttpProgress progress;
    private final Map<Object, UploadListener<T>> listeners;
    private final ThreadPoolExecutor executor;
    private Future<T> future;
    private volatile Call rawCall;

    public UploadTask(String tag, BodyRequest<T, ? extends BodyRequest> request) {
        if (tag == null) throw new NullPointerException("tag == null");
        progress = new HttpProgress();
        progress.tag = tag;
        progress.url = request.getBaseUrl();
        progress.status = HttpProgress.NONE;
        progress.totalSize = -1;
        progress.request = request;
        executor = OkHttpUpload.getInstance().getThreadPool().getExecutor();
        listeners = new ConcurrentHashMap<>();
    }

    public UploadTask<T> priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public UploadTask<T> extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /**
     * Stores the task's progress, replacing a stored row with the same tag.
     */
    public UploadTask<T> save() {
        UploadDaoImpl.getInstance().replace(progress);
        return this;
    }

    public UploadTask<T> register(UploadListener<T> listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(UploadListener<T> listener) {
        if (listener == null) throw new NullPointerException("listener == null");
        listeners.remove(listener.tag);
    }

    /**
     * Queues the task. A task that is already waiting or running is not queued twice; its
     * current future is returned.
     */
    public Future<T> start() {
        if (progress.status == HttpProgress.WAITING || progress.status == HttpProgress.LOADING) {
            NetLogger.w("the task with tag " + progress.tag + " is already in the upload queue, current task status is " + progress.status);
            return future;
        }
        postOnStart(progress);
        postWaiting(progress);
        future = executor.submit(this);
        return future;
    }

    public void pause() {
        if (future != null) future.cancel(false);
        if (rawCall != null) rawCall.cancel();
        if (progress.status == HttpProgress.WAITING || progress.status == HttpProgress.LOADING) {
            postPause(progress);
        } else {
            NetLogger.w("only the task with status WAITING(1) or RUNNING(2) can pause, current status is " + progress.status);
        }
    }

    public UploadTask<T> remove() {
        pause();
        UploadDaoImpl.getInstance().delete(progress.tag);
        UploadTask<T> task = (UploadTask<T>) OkHttpUpload.getInstance().removeTask(progress.tag);
        postOnRemove(progress);
        return task;
    }

    @Override
    public T call() {
        if (future != null && future.isCancelled()) {
            return null;
        }
        progress.status = HttpProgress.LOADING;
        postLoading(progress);

        BodyRequest<T, ? extends BodyRequest> request = (BodyRequest<T, ? extends BodyRequest>) progress.request;
        Response response = null;
        try {
            request.progressInterceptor(new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(HttpProgress innerProgress) {
                    if (rawCall != null && rawCall.isCanceled()) return;
                    if (progress.status != HttpProgress.LOADING) {
                        rawCall.cancel();
                        return;
                    }
                    progress.totalSize = innerProgress.totalSize;
                    progress.currentSize = innerProgress.currentSize;
                    progress.fraction = innerProgress.fraction;
                    progress.speed = innerProgress.speed;
                    postLoading(progress);
                }
            });
            rawCall = request.getRawCall();
            response = rawCall.execute();
            if (!response.isSuccessful()) {
                response.close();
                postOnError(progress, new HttpException(String.format("upload failed, code = %s, msg = %s", response.code(), response.message())));
                return null;
            }
            Converter<T> converter = request.getConverter();
            T t = converter == null ? null : converter.convertResponse(response);
            postOnFinish(progress, t);
            return t;
        } catch (Throwable e) {
            if (response != null) response.close();
            postOnError(progress, e);
            return null;
        }
    }

    private void postOnStart(HttpProgress progress) {
        progress.speed = 0;
        progress.status = HttpProgress.NONE;
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onStart(progress);
        }
    }

    private void postWaiting(HttpProgress progress) {
        progress.speed = 0;
        progress.status = HttpProgress.WAITING;
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    private void postPause(HttpProgress progress) {
        progress.speed = 0;
        progress.status = HttpProgress.PAUSE;
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    private void postLoading(HttpProgress progress) {
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onProgress(progress);
        }
    }

    private void postOnError(HttpProgress progress, Throwable throwable) {
        progress.speed = 0;
        progress.status = HttpProgress.ERROR;
        progress.exception = throwable;
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onProgress(progress);
            listener.onError(progress);
        }
    }

    private void postOnFinish(HttpProgress progress, T t) {
        progress.speed = 0;
        progress.fraction = 1.0f;
        progress.status = HttpProgress.FINISH;
        if (t instanceof Serializable) progress.extra1 = (Serializable) t;
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onProgress(progress);
            listener.onFinish(t, progress);
        }
    }

    private void postOnRemove(HttpProgress progress) {
        updateDatabase(progress);
        for (UploadListener<T> listener : listeners.values()) {
            listener.onRemove(progress);
        }
        listeners.clear();
    }

    private void updateDatabase(HttpProgress progress) {
        ContentValues contentValues = HttpProgress.buildUpdateContentValues(progress);
        UploadDaoImpl.getInstance().update(contentValues, progress.tag);
    }
}
