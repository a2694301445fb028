package common;

import android.os.SystemClock;

/**
 * Measures how long a piece of work takes, in milliseconds of the monotonic clock.
 */
public final class StopWatch {
    private final long startTime;
    private long stopTime = -1;

    private StopWatch() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * A stop watch that runs from now.
     */
    public static StopWatch start() {
        return new StopWatch();
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds from start to stop, or to now while it still runs.
     */
    public long elapsed() {
        long end = stopTime >= 0 ? stopTime : SystemClock.elapsedRealtime();
        return end - startTime;
    }
}
