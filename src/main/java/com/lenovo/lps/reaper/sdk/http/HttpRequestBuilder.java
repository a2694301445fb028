package com.lenovo.lps.reaper.sdk.http;

import java.net.URL;
import java.util.HashMap;

/**
 * Collects the parts of a request for HttpRequest: method (0 GET, 1 POST), address, content type,
 * headers, form parameters or a raw body, whether https is required and the read timeout in
 * milliseconds.
 */
public class HttpRequestBuilder {
    int requestMethod = 0;
    URL url;
    String contentType;
    HashMap headers;
    HashMap params;
    byte[] body;
    boolean enabled = true;
    int timeout = 30000;

    public HttpRequestBuilder setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public HttpRequestBuilder setUrl(URL url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public HttpRequestBuilder addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap();
        }
        headers.put(name, value);
        return this;
    }

    /**
     * Adds a form parameter; the parameters are sent only when no body is set.
     */
    public HttpRequestBuilder addParam(String name, String value) {
        if (params == null) {
            params = new HashMap();
        }
        params.put(name, value == null ? "" : value);
        return this;
    }

    public HttpRequestBuilder setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public HttpRequestBuilder setUseHttps(boolean useHttps) {
        this.enabled = useHttps;
        return this;
    }

    public HttpRequestBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }
}
