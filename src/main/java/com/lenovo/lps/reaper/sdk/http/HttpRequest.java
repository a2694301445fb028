/*
 * Carries request settings copied from an HttpRequestBuilder at construction and exposes them to
 * HttpHelper. getPostData decides what a POST sends: the raw body when one is set, otherwise the
 * params form-encoded as UTF-8, otherwise nothing.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest {
    private URL url;
    private String contentType;
    /**
     * Raw maps; keys and values must be Strings, because getPostData and HttpHelper cast them.
     */
    private HashMap headers;
    private HashMap params;
    private byte[] body;
    private boolean enabled;
    private int timeout;
    /**
     * 0 for GET and 1 for POST, as HttpHelper reads it.
     */
    private int requestMethod = 0;

	public HttpRequest(HttpRequestBuilder builder) {
        requestMethod = builder.requestMethod;
        url = builder.url;
        contentType = builder.contentType;
        headers = builder.headers;
        params = builder.params;
        body = builder.body;
        enabled = builder.enabled;
        timeout = builder.timeout;
    }

    /**
     * The body takes precedence over params, and with neither the method returns null.
     */
    public byte[] getPostData() {
        if (body != null)
            return body;

        if (params != null && params.size() > 0) {
            StringBuilder sb1 = new StringBuilder();
            try {
                Iterator paramIterator = params.entrySet().iterator();
                // Example: params {a: "x y"} encode to "a=x+y&". Every pair ends with an
                // ampersand, the last one included, and the order follows the HashMap's iteration.
                while (paramIterator.hasNext()) {
                    Map.Entry param = (Map.Entry) paramIterator.next();
                    sb1.append(URLEncoder.encode((String) param.getKey(), "UTF-8"));
                    sb1.append('=');
                    sb1.append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
                    sb1.append('&');
                }

                return sb1.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required charset on Java platforms, so this branch is not expected to
                // run.
                throw new RuntimeException("Encoding not supported: " + "UTF-8", e);
            }
        }

        return null;
    }

    public String getContentType() {
    	return contentType;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public int getTimeout() {
        return timeout;
    }

    public HashMap getHeaders() {
        return headers;
    }

    public URL getUrl() {
        return url;
    }
}
