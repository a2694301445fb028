/*
 * Lazily created singleton that wraps one thread pool for background work. The pool keeps one core
 * thread and has no real upper limit. A SynchronousQueue hands each task straight to a thread, so
 * a task that arrives while all threads are busy gets a new thread instead of waiting in a queue.
 * Extra threads that sit idle for 20 ms are removed. Thread names carry a running counter.
 */
package com.syteza.filemanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper {

    /**
     * volatile is needed for the double-checked locking, so other threads see a fully built
     * instance.
     */
    private static volatile ThreadPoolHelper instance = null;

    private volatile String threadNamePrefix = "ThreadSimEx";
    private volatile String defaultTag = "NOClass";

    static int corePoolSize = 1;
    static int keepAliveTime = 20;
    static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1 and is atomic, so each thread gets a distinct name:
            // ThreadSimEx_#1, ThreadSimEx_#2, and so on.
            return new Thread(r, "ThreadSimEx_#" + threadCounter.getAndIncrement());
        }
    };

    private ExecutorService executor = new ThreadPoolExecutor(
            corePoolSize, Integer.MAX_VALUE, keepAliveTime, timeUnit, new SynchronousQueue<Runnable>(), threadFactory);


    private ThreadPoolHelper() {

    }

    public static ThreadPoolHelper getInstance() {
        if (null == instance) {
            synchronized (ThreadPoolHelper.class) {
                if (null == instance) {
                    instance = new ThreadPoolHelper();
                }
            }
        }

        return instance;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

}
