/*
 * Keeps a process-wide set of paths as keys of a synchronized map, with a consumed flag that lets
 * one clear() pass without emptying the map after new paths arrive.
 */
package com.syteza.filemanager.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class HighlightSet {
    private static Boolean sIsConsumed = true;
    private static final Object lock = new Object();
    private static Map<String, Object> sMap = Collections.synchronizedMap(new HashMap<String, Object>());
    public static void add(String path) {
        synchronized (lock){
            sMap.put(path, null);
            sIsConsumed = false;
        }

    }
    public static boolean contains(String key) {
        return sMap.containsKey(key);
    }

    public static void remove(String path) {
        sMap.remove(path);
    }

    /**
     * Clears only if nothing was added since the previous clear. After add("a"), the first clear()
     * keeps "a" and sets the flag, and the next clear() empties the map.
     */
    public static void clear() {
        synchronized (lock){
            if (sIsConsumed) {
                sMap.clear();
            }
            sIsConsumed = true;
        }

    }
    public static void clearAnyway() {
        synchronized (lock){
            sMap.clear();
        }
    }
    /**
     * Which key comes first follows HashMap iteration order, not the order in which paths were
     * added.
     */
    public static Optional<String> getFirstItem(){return sMap.keySet().stream().findFirst();}
    public static Boolean isEmpty(){return sMap.isEmpty();}
}
