package com.syteza.net;

import android.app.Application;
import android.content.Context;

import com.syteza.net.cache.CacheMode;
import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;
import com.syteza.net.request.GetRequest;
import com.syteza.net.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP library: holds the shared clients, the common headers and parameters
 * that every new request copies, and makes the requests.
 */
public class OkHttpFacade {

    public static final String TAG = "OkHttpFacade";

    /** Least time between two progress reports, in ms. */
    public static final long REFRESH_TIME = 300;
    /** Least fraction gain that justifies a progress report before REFRESH_TIME * 2 has passed. */
    public static final float REFRESH_GAP_FRACTION = 0.01f;
    /** Fraction step after which a remote task's progress is written back regardless of time. */
    public static final float REMOTE_TASK_REFRESH_GAP_FRACTION = 0.05f;

    public static final long DEFAULT_MILLISECONDS = 60000;

    private Application context;
    private OkHttpClient okHttpClient;
    private OkHttpClient longTimeoutClient;
    private HttpParams mCommonParams;
    private HttpHeaders mCommonHeaders;
    private int mRetryCount = 3;
    private CacheMode mCacheMode = CacheMode.NO_CACHE;
    private long mCacheTime = -1;

    private OkHttpFacade() {
    }

    public static OkHttpFacade getInstance() {
        return OkHttpFacadeHolder.holder;
    }

    private static class OkHttpFacadeHolder {
        private static final OkHttpFacade holder = new OkHttpFacade();
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpFacade init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        if (context == null) throw new IllegalStateException("please call OkHttpFacade.getInstance().init() first in application!");
        return context;
    }

    /**
     * The client set by setOkHttpClient, or a plain one with 60 s timeouts when none was set.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public OkHttpFacade setOkHttpClient(OkHttpClient okHttpClient) {
        if (okHttpClient == null) throw new NullPointerException("okHttpClient == null");
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkHttpFacade setLongTimeoutClient(OkHttpClient client) {
        if (client == null) throw new NullPointerException("client == null");
        this.longTimeoutClient = client;
        return this;
    }

    /**
     * The client for long-lived connections such as the web socket: the long-timeout client when
     * one was set, else the shared client.
     */
    public OkHttpClient getOkHttpWebSocketClient() {
        return longTimeoutClient != null ? longTimeoutClient : getOkHttpClient();
    }

    public OkHttpFacade setRetryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must > 0");
        mRetryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public OkHttpFacade setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return mCacheMode;
    }

    public OkHttpFacade setCacheTime(long cacheTime) {
        if (cacheTime <= -1) cacheTime = -1;
        mCacheTime = cacheTime;
        return this;
    }

    public long getCacheTime() {
        return mCacheTime;
    }

    public HttpParams getCommonParams() {
        return mCommonParams;
    }

    public OkHttpFacade addCommonParams(HttpParams commonParams) {
        if (mCommonParams == null) mCommonParams = new HttpParams();
        mCommonParams.put(commonParams);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }

    public OkHttpFacade addCommonHeaders(HttpHeaders commonHeaders) {
        if (mCommonHeaders == null) mCommonHeaders = new HttpHeaders();
        mCommonHeaders.put(commonHeaders);
        return this;
    }

    public void cancelTag(Object tag) {
        cancelTag(getOkHttpClient(), tag);
    }

    /**
     * Cancels the queued and running calls of the client whose request carries this tag.
     */
    public static void cancelTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null) return;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        cancelAll(getOkHttpClient());
    }

    public static void cancelAll(OkHttpClient client) {
        if (client == null) return;
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }
}
