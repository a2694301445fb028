/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * a response that HTTPRequest.post sends.
 */
package org.cybergarage.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPResponse {
    private int statusCode = 200;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String contentType;
    private long contentLength = -1;
    private InputStream contentInputStream;

    public HTTPResponse() {
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHeader(String name, long value) {
        headers.put(name, Long.toString(value));
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    String getContentType() {
        return contentType;
    }

    /**
     * The number of bytes of the content stream to send.
     */
    public void setContentLength(long length) {
        contentLength = length;
    }

    long getContentLength() {
        return contentLength;
    }

    public void setContentInputStream(InputStream in) {
        contentInputStream = in;
    }

    InputStream getContentInputStream() {
        return contentInputStream;
    }
}
