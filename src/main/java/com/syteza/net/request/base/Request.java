package com.syteza.net.request.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syteza.net.OkHttpFacade;
import com.syteza.net.cache.CacheMode;
import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.model.HttpResponse;
import com.syteza.net.request.callback.Callback;
import com.syteza.net.request.callback.convert.Converter;
import com.syteza.net.server.upload.block.FilePiece;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.Map;

import app.network2.FileDeleteHelper;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of every request: url, headers, parameters and tag, built into an OkHttp request when it
 * is executed. The common headers and parameters of OkHttpFacade are copied in when the request
 * is created, so later changes to them do not reach it.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> implements Serializable {

    private static final long serialVersionUID = -7174118653689916252L;

    protected String url;
    protected String baseUrl;
    protected transient OkHttpClient client;
    protected transient Object tag;
    protected int retryCount;
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected long cacheTime;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    protected transient okhttp3.Request mRequest;
    protected transient Converter<T> converter;
    protected transient ProgressRequestBody.ProgressListener uploadInterceptor;

    public Request(String url) {
        this.url = url;
        baseUrl = url;
        OkHttpFacade facade = OkHttpFacade.getInstance();
        String acceptLanguage = HttpHeaders.getAcceptLanguage();
        if (!TextUtils.isEmpty(acceptLanguage)) headers(HttpHeaders.HEAD_KEY_ACCEPT_LANGUAGE, acceptLanguage);
        String userAgent = HttpHeaders.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) headers(HttpHeaders.HEAD_KEY_USER_AGENT, userAgent);
        if (facade.getCommonParams() != null) params(facade.getCommonParams());
        if (facade.getCommonHeaders() != null) headers(facade.getCommonHeaders());
        retryCount = facade.getRetryCount();
        cacheMode = facade.getCacheMode();
        cacheTime = facade.getCacheTime();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must > 0");
        this.retryCount = retryCount;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        FileDeleteHelper.requireNonNull(client, "OkHttpClient == null");
        this.client = client;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        FileDeleteHelper.requireNonNull(converter, "converter == null");
        this.converter = converter;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        FileDeleteHelper.requireNonNull(cacheKey, "cacheKey == null");
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheTime(long cacheTime) {
        if (cacheTime <= -1) cacheTime = -1;
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R removeHeader(String key) {
        headers.remove(key);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                this.params.put(entry.getKey(), entry.getValue());
            }
        }
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, long value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, boolean value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public R params(String key, FilePiece piece) {
        params.put(key, piece);
        return (R) this;
    }

    public R removeParam(String key) {
        params.remove(key);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Object getTag() {
        return tag;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public okhttp3.Request getRequest() {
        return mRequest;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public abstract String getMethod();

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);

    /**
     * A new OkHttp call for the current state of this request. The body is wrapped so the upload
     * interceptor, or the callback when one is given, hears the bytes as they are sent.
     */
    public Call getRawCall() {
        return getRawCall(null);
    }

    protected Call getRawCall(Callback<T> callback) {
        RequestBody requestBody = generateRequestBody();
        if (requestBody != null && (uploadInterceptor != null || callback != null)) {
            ProgressRequestBody<T> progressRequestBody = new ProgressRequestBody<>(requestBody, callback);
            progressRequestBody.setListener(uploadInterceptor);
            requestBody = progressRequestBody;
        }
        mRequest = generateRequest(requestBody);
        if (client == null) client = OkHttpFacade.getInstance().getOkHttpClient();
        return client.newCall(mRequest);
    }

    /**
     * Runs the request on the calling thread. The caller owns the response and must close it.
     */
    public Response execute() throws IOException {
        return getRawCall().execute();
    }

    /**
     * Runs the request on the calling thread and returns the body text, whatever the status code;
     * null when the response has no body.
     */
    public String executeWithStrResponse() throws IOException {
        Response response = execute();
        try {
            return response.body() == null ? null : response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Runs the request on OkHttp's dispatcher and reports to the callback on the main thread. A
     * timeout is retried up to retryCount times before it is reported.
     */
    public void execute(final Callback<T> callback) {
        FileDeleteHelper.requireNonNull(callback, "callback == null");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        enqueue(getRawCall(callback), callback, handler, 0);
    }

    private void enqueue(Call call, final Callback<T> callback, final Handler handler, final int retried) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException && retried < retryCount && !call.isCanceled()) {
                    enqueue(getRawCall(callback), callback, handler, retried + 1);
                    return;
                }
                postError(HttpResponse.<T>error(false, call, null, e), callback, handler);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    postError(HttpResponse.<T>error(false, call, response, new IOException("server error, code = " + code)), callback, handler);
                    return;
                }
                try {
                    Converter<T> usedConverter = converter != null ? converter : callback;
                    T body = usedConverter.convertResponse(response);
                    final HttpResponse<T> success = HttpResponse.success(false, body, call, response);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(success);
                            callback.onFinish();
                        }
                    });
                } catch (Throwable throwable) {
                    postError(HttpResponse.<T>error(false, call, response, throwable), callback, handler);
                }
            }
        });
    }

    private void postError(final HttpResponse<T> error, final Callback<T> callback, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
                callback.onFinish();
            }
        });
    }

    /**
     * Progress of the body as it is written, for execute() on the calling thread.
     */
    public R progressInterceptor(ProgressRequestBody.ProgressListener listener) {
        this.uploadInterceptor = listener;
        return (R) this;
    }
}
