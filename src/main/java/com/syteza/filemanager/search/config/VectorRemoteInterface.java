/*
 * Holds two endpoint strings, query and batch, with a lifetime in seconds. It reports whether the
 * entry is still fresh relative to updateTime. Serializable, with a fixed serialVersionUID.
 */
package com.syteza.filemanager.search.config;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

@Keep
public class VectorRemoteInterface implements Serializable {
    private static final long serialVersionUID = 3870979675693398291L;
    /**
     * Lifetime in seconds, used when ttls is zero or below.
     */
    static final int defaultTtls = 3600;

    String query = "";
    String batch = "";

    int ttls = defaultTtls;
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis in isAvailable. Nothing
     * shown assigns it, so it stays 0 unless set from outside these methods.
     */
    long updateTime;

    public String getBatch() {
        return batch;
    }

    public String getQuery() {
        return query;
    }

    public int getTTls() {
        if (ttls <= 0) {
            return defaultTtls;
        }
        return ttls;
    }

    /**
     * Elapsed milliseconds are cut to whole seconds and compared with the lifetime minus a 5
     * second margin. For example, with ttls 3600, 3595.9 s gives 3595, which is available, while
     * 3596 s is not. An updateTime of 0 gives a huge elapsed time, so the result is false.
     */
    public boolean isAvailable() {
        long diff = System.currentTimeMillis() - updateTime;
        return (diff / 1000) <= (getTTls() - 5);
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTtls(int ttls) {
        this.ttls = ttls;
    }

    @NonNull
    @Override
    public String toString() {
        return "VectorRemoteInterface{" +
                "query=" + query +
                ", batch=" + batch +
                ", ttls=" + ttls +
                '}';
    }
}
