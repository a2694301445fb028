/*
 * Runs one scan round in parallel on a fresh thread pool: a task that removes old rows, plus one
 * scan task per path. A CyclicBarrier holds every task until all have finished. Each scan task
 * walks its path with RecentFileWalker and passes the entries to LatestEntryDao, while the delete
 * task passes a cutoff derived from FileCategoryStats.getLatestDay. The caller gets onScanStarted
 * synchronously inside scan and onScanFinished later on the main looper.
 */
package com.syteza.filemanager.latest.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import latest.scan.RecentFileWalker;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.latest.provider.LatestEntry;
import com.syteza.filemanager.latest.provider.LatestEntryDao;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.utils.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FileScannerCenter {

    private static volatile FileScannerCenter instance;

    private FileScannerCenter() {
    }

    public static FileScannerCenter getInstance() {

        if (null == instance) {
            synchronized (FileScannerCenter.class) {
                if (null == instance) {
                    instance = new FileScannerCenter();
                }
            }
        }
        return instance;
    }

    /**
     * One static factory shared by every scan, so thread numbers keep rising across rounds while
     * the pool number stays fixed.
     */
    private static final ThreadFactory threadFactory = new ScanThreadFactory();

    /**
     * Each pair is a directory plus the Integer handed to RecentFileWalker.create. With an empty
     * list the barrier has a single party, so the delete task alone trips it and finish is still
     * reported. A new cached pool is created on each call.
     */
    public void scan(final Context context, List<Pair<String, Integer>> paths, final ScanCallback callback) {

        if (null != callback) {
            callback.onScanStarted(System.currentTimeMillis());
        }
        int taskCount = paths.size();

        ExecutorService executorService = Executors.newCachedThreadPool(threadFactory);

        // one party per scan task plus the delete-expired task
        CyclicBarrier barrier = new CyclicBarrier(taskCount + 1, () -> {
            // The barrier action runs on whichever task thread arrives last, so it posts to the
            // main looper instead of calling back from a pool thread.
            finishOnMainThread(callback, executorService);
        });
        // The delete task is submitted first, but the cached pool runs all tasks at once, so
        // deletion can overlap the scan tasks' inserts.
        executorService.execute(new DeleteExpiredTask(context, barrier));
        for (Pair<String, Integer> path : paths) {
            AppLogger.debug("FileScannerCenter", "scan :: path = " + path.first);
            executorService.execute(new ScanTask(context, barrier, path));
        }
    }

    private static void notifyFinished(ScanCallback callback, ExecutorService executorService) {
        if (null != callback) {
            callback.onScanFinished(System.currentTimeMillis());
        }
        // Runs only after every task has returned from await, so no scan work is left for
        // shutdownNow to interrupt.
        executorService.shutdownNow();
    }

    private static void finishOnMainThread(ScanCallback callback, ExecutorService executorService) {
        new Handler(Looper.getMainLooper()).post(() -> notifyFinished(callback, executorService));
    }

    /**
     * Prints and swallows both exceptions so the caller's finally block ends normally. If the
     * barrier breaks, its action does not run for that round.
     */
    private static void awaitBarrier(CyclicBarrier barrier) {
        try {
            barrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        }
    }

    static class DeleteExpiredTask implements Runnable {
        private Context context;
        private CyclicBarrier barrier;

        public DeleteExpiredTask(Context context, CyclicBarrier barrier) {
            this.context = context;
            this.barrier = barrier;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                LatestEntryDao.getInstance().deleteOlderThan(context.getContentResolver(), DateUtils.getDayStartMillis(FileCategoryStats.getLatestDay(context)));
                // Logs the elapsed time in seconds to three decimals; for example, 1234 ms prints
                // 1.234s.
                String str = String.format("删除过期数据耗时: %1$.3fs", (System.currentTimeMillis() - start) / 1000F);
                LogUtil.d("FileScannerCenter", "DeleteExpiredTask :: " + str, false);
            } finally {
                // Each task awaits even after its work fails, or the barrier never trips and no
                // finish is reported.
                awaitBarrier(barrier);
            }
        }
    }

    static class ScanTask implements Runnable {
        private Context context;
        private CyclicBarrier barrier;
        private Pair<String, Integer> pathEntry;

        public ScanTask(Context context, CyclicBarrier barrier, Pair<String, Integer> pathEntry) {
            this.context = context;
            this.barrier = barrier;
            this.pathEntry = pathEntry;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            List<LatestEntry> result = null;
            try {
                try {
                    // The first value is the directory to walk and the second configures the
                    // walker. An IOException is printed and leaves result null.
                    result = RecentFileWalker.create(context, pathEntry.second).scan(pathEntry.first);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LatestEntryDao.getInstance().insertAll(context.getContentResolver(), result);

                String str = String.format("查询耗时: %1$.3fs(最近天数:%2$d, 层级: %3$d)", (System.currentTimeMillis() - start) / 1000F, FileCategoryStats.getLatestDay(context), pathEntry.second);
                LogUtil.d("FileScannerCenter", "ScannerTask :: " + pathEntry.first + " => " + str, false);
            } finally {
                awaitBarrier(barrier);
            }
        }
    }

    public interface ScanCallback {
        void onScanStarted(long currentTimeMillis);

        void onScanFinished(long currentTimeMillis);
    }

    /**
     * 自定义一个ThreadFactory, 目的是为了改变线程名称
     */
    static class ScanThreadFactory implements ThreadFactory {
        /**
         * Static, so every factory instance takes the next number. Names come out as
         * scan-pool-N-thread-M.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        ScanThreadFactory() {
            // Uses the security manager's thread group when one is installed, and otherwise the
            // creating thread's group.
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "scan-pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the VM choose its default. Threads are then forced to be
            // non-daemon at normal priority, whatever the creating thread's settings are.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
