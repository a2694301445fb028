/*
 * Runs Runnables on one lazily created, process-wide thread pool reached through getInstance(). In
 * debug builds start() also logs, under the tag name, the class that called it. Each task is
 * handed straight to a pool thread, and a new thread is created whenever none is idle.
 */
package com.syteza.filemanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadSimEx {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread can
     * never see a partly built instance.
     */
    private volatile static ThreadSimEx instance;

    /***
     * ========================== 线程池 ===================================
     */
    static int NUMBER_OF_CORES = 1;
    /**
     * Applies only to threads above the single core thread: they end after 20 ms without work,
     * while the core thread stays alive.
     */
    static int KEEP_ALIVE_TIME = 20;
    static TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are named ThreadSimEx_#1, ThreadSimEx_#2 and so on, in creation order, from
            // a counter shared across the pool.
            return new Thread(r, "ThreadSimEx_#" + mCount.getAndIncrement());
        }
    };

    private volatile String name = "ThreadSimEx";
    private volatile String callingClass = "NOClass";
    private ExecutorService executorService;

    private ThreadSimEx() {
        // A SynchronousQueue holds no tasks, so execute() succeeds only by handing the task to an
        // idle thread or starting a new one; with a maximum of Integer.MAX_VALUE, bursts of tasks
        // grow the thread count instead of waiting.
        executorService = new ThreadPoolExecutor(NUMBER_OF_CORES, Integer.MAX_VALUE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, new SynchronousQueue<Runnable>(), sThreadFactory);
    }

    public static ThreadSimEx getInstance() {
        if (instance == null) {
            synchronized (ThreadSimEx.class) {
                if (instance == null) {
                    instance = new ThreadSimEx();
                }
            }
        }
        return instance;
    }

    /**
     * 在线程池中执行任务；调试版本会记录调用者
     */
    public void start(Runnable runnable) {
        if (BuildConfig.DEBUG) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements != null && stackTraceElements.length > 3) {
                StackTraceElement caller = stackTraceElements[3];// 3为调用start()的代码
                // Written on every debug call and shared by all callers, so it holds only the most
                // recent caller.
                callingClass = caller.getClassName();
                AppLogger.d(name, "ThreadSim " + name + " is called by " + callingClass);
            }
        }
        executorService.execute(runnable);
    }

}
