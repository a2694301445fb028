package com.syteza.net.cache;

import java.io.Serializable;

/**
 * A cached result under its key, with the time it was stored.
 */
public class CacheEntity<T> implements Serializable {

    private static final long serialVersionUID = -4337711009801627866L;

    private String key;
    private long localExpire;
    private T data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * cacheTime -1 never expires; otherwise the entry is stale cacheTime ms after it was stored.
     */
    public boolean checkExpire(long cacheTime, long baseTime) {
        if (cacheTime == -1) return false;
        return localExpire + cacheTime < baseTime;
    }
}
