/*
 * Stand-in for the Request interface of the GDT ad SDK (com.qq.e.comm.net.rr), which no registry
 * serves: the HTTP request that the tree's AbstractRequest implements. Only the members that
 * AbstractRequest overrides.
 */
package com.qq.e.comm.net.rr;

import java.util.Map;

public interface Request {
    enum Method {
        GET, POST
    }

    void addHeader(String name, String value);

    void addQuery(String key, String value);

    int getConnectionTimeOut();

    Map<String, String> getHeaders();

    Method getMethod();

    byte[] getPostData();

    int getPriority();

    Map<String, String> getQuerys();

    int getSocketTimeOut();

    String getUrl();

    String getUrlWithParas();

    boolean isAutoClose();

    void setConnectionTimeOut(int connectionTimeOut);

    void setSocketTimeOut(int socketTimeOut);
}
