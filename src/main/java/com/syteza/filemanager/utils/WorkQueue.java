/*
 * Holds a name, a blocking deque, and fields for running, finished, state and retry count. The
 * only member with code is the constructor, which stores the name.
 */
package com.syteza.filemanager.utils;

import java.util.concurrent.LinkedBlockingDeque;

public class WorkQueue {
    boolean finished = false;
    private LinkedBlockingDeque<Object> queue = new LinkedBlockingDeque<>();
    private String name;
    boolean running = false;
    private volatile int state = 0;
    private int retryCount = 0;

    public WorkQueue(String name) {
        this.name = name;
    }


}
