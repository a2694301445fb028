package com.syteza.net.server.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed-size pool for transfer work. Idle threads end after a minute, so an unused pool holds
 * no thread.
 */
public class ThreadPoolManager {

    private static final int DEFAULT_CORE_POOL_SIZE = 5;
    private static final long KEEP_ALIVE_SECONDS = 60;

    private final int corePoolSize;
    private ThreadPoolExecutor executor;

    public ThreadPoolManager() {
        this(DEFAULT_CORE_POOL_SIZE);
    }

    public ThreadPoolManager(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "net-pool-" + count.incrementAndGet());
                }
            });
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            getExecutor().execute(runnable);
        }
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            getExecutor().remove(runnable);
        }
    }
}
