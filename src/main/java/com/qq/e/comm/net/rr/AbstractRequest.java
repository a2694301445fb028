/*
 * Holds the parameters of a network request: URL, method, an optional body, headers, query
 * parameters, timeouts, priority and an auto-close flag. Headers and query parameters live in
 * private mutable maps that callers only see through read-only views. getUrlWithParas merges the
 * query map into the URL with Android's Uri.Builder.
 */
package com.qq.e.comm.net.rr;

import android.net.Uri;

import com.qq.e.comm.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRequest implements Request {
    private String url;
    private Method method;
    private boolean autoClose = true;
    private int priority;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> querys = new HashMap<String, String>();
    private int connectionTimeOut;
    private int socketTimeOut;
    private byte[] postData;
    /**
     * Both views wrap the live maps, so entries added later through addHeader or addQuery show up
     * in them at once, while callers cannot modify them.
     */
    private Map<String, String> unmodifiableHeaders = Collections.unmodifiableMap(headers);
    private Map<String, String> unmodifiableQuerys = Collections.unmodifiableMap(querys);

    /**
     * The body is cloned so later writes to the caller's array do not change it, and null stays
     * null. getPostData returns this stored array directly.
     */
    public AbstractRequest(String url, Method method, byte[] data) {
        super();
        this.url = url;
        this.method = method;
        if (data == null) {
            this.postData = null;
        } else {
            this.postData = data.clone();
        }
    }

    @Override
    public void addHeader(String name, String value) {
        // Headers whose name or value StringUtil.isEmpty rejects are dropped without notice.
        if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value)) {
            this.headers.put(name, value);
        }
    }

    @Override
    public void addQuery(String key, String value) {
        // Unlike addHeader, there is no check here: HashMap accepts null keys and values, and a
        // repeated key replaces the earlier value.
        this.querys.put(key, value);

    }

    @Override
    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    @Override
    public Map<String, String> getHeaders() {
        return unmodifiableHeaders;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public byte[] getPostData() {
        return postData;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getQuerys() {
        return unmodifiableQuerys;
    }

    @Override
    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUrlWithParas() {
        // With no query parameters the URL is returned as-is and is never parsed.
        if (getQuerys().isEmpty()) {
            return getUrl();
        }
        String url = getUrl();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : getQuerys().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        url = builder.build().toString();
        return url;

    }

    @Override
    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    @Override
    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOut = socketTimeOut;
    }

}
