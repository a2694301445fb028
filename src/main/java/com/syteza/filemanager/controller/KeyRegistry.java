/*
 * Keeps a static set of string keys, using the map's values only as placeholders. A register call
 * marks the registry as not pending. The next release keeps the keys in that case and re-arms the
 * flag. A second release with no register in between clears them.
 */
package com.syteza.filemanager.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class KeyRegistry {
    private static Map<String, Object> keys = Collections.synchronizedMap(new HashMap<String, Object>());
    private static Boolean pending = true;
    private static final Object lock = new Object();

    public static void register(String key) {
        synchronized (lock) {
            keys.put(key, null); // Use null as value, we only care about keys
            pending = false;
        }
    }

    /**
     * E.g. register("a") then release() keeps "a"; a further release() clears it, because pending
     * was set back to true.
     */
    public static void release() {
        synchronized (lock) {
            if (pending) {
                keys.clear();
            }
            pending = true;
        }
    }

    public static void clearAll() {
        synchronized (lock) {
            keys.clear();
        }
    }

    public static boolean contains(String key) {
        return keys.containsKey(key);
    }

    public static Optional<String> firstKey() {
        // HashMap key order is unspecified, so the "first" key is whichever one iteration yields
        // first.
        return keys.keySet().stream().findFirst();
    }

    public static Boolean isEmpty() {
        return keys.isEmpty();
    }
}
