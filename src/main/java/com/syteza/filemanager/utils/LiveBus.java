package com.syteza.filemanager.utils;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-process message bus on LiveData: one channel per key, created on first use. A value posted
 * on a key reaches every observer of that key's channel (lifecycle aware, latest value kept).
 */
public final class LiveBus {

    private static final LiveBus INSTANCE = new LiveBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    private LiveBus() {
    }

    public static LiveBus getInstance() {
        return INSTANCE;
    }

    /**
     * The channel of key; values on it are of type T.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> getChannel(String key, Class<T> type) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return (MutableLiveData<T>) channel;
    }

    public <T> MutableLiveData<T> with(String key, Class<T> type) {
        return getChannel(key, type);
    }

    /**
     * Sends value on the channel of key; from a background thread it is delivered on the main thread.
     */
    public void post(String key, Object value) {
        MutableLiveData<Object> channel = getChannel(key, Object.class);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            channel.setValue(value);
        } else {
            channel.postValue(value);
        }
    }
}
