package com.syteza.net.model;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Request headers in insertion order. A null key or value is not stored, so chained put calls
 * with a missing token leave that header out.
 */
public class HttpHeaders implements Serializable {

    private static final long serialVersionUID = 8458647755751403873L;

    public static final String HEAD_KEY_USER_AGENT = "User-Agent";
    public static final String HEAD_KEY_ACCEPT_LANGUAGE = "Accept-Language";

    private static String userAgent;
    private static String acceptLanguage;

    public LinkedHashMap<String, String> headersMap;

    public HttpHeaders() {
        headersMap = new LinkedHashMap<>();
    }

    public HttpHeaders(String key, String value) {
        this();
        put(key, value);
    }

    public HttpHeaders put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
        return this;
    }

    public HttpHeaders put(HttpHeaders headers) {
        if (headers != null && headers.headersMap != null && !headers.headersMap.isEmpty()) {
            headersMap.putAll(headers.headersMap);
        }
        return this;
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    public void clear() {
        headersMap.clear();
    }

    public Set<String> getNames() {
        return headersMap.keySet();
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * The value set by setUserAgent, or one built from the platform when none was set.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            String agent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(agent)) {
                agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            }
            userAgent = agent;
        }
        return userAgent;
    }

    /**
     * Language and country of the default locale, for example "zh-CN,zh;q=0.8".
     */
    public static String getAcceptLanguage() {
        if (TextUtils.isEmpty(acceptLanguage)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            StringBuilder builder = new StringBuilder(language);
            if (!TextUtils.isEmpty(country)) {
                builder.append('-').append(country).append(',').append(language).append(";q=0.8");
            }
            acceptLanguage = builder.toString();
        }
        return acceptLanguage;
    }

    @Override
    public String toString() {
        return "HttpHeaders{" + "headersMap=" + headersMap + '}';
    }
}
