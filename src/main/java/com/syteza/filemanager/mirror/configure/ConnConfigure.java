/*
 * Holds connection settings (a heartbeat interval, an address list and a nested exponential
 * back-off policy), all serializable together. The getters named Safe return the built-in constant
 * whenever the stored value is zero or negative, so callers always get a positive interval or
 * multiplier.
 */
package com.syteza.filemanager.mirror.configure;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class ConnConfigure implements Serializable {
    public boolean cached = true;

    /**
     * 41 seconds. This is the default heartbeat and also the fallback that getSafeHeartbeatMillis
     * uses for a non-positive value.
     */
    static final int HEART_BEAT_RATE = 41 * 1000;

    long heartbeatMillis = HEART_BEAT_RATE;
    public ArrayList<String> addrList = new ArrayList<>();

    public static class BackOffConfigure implements Serializable {
        /**
         * The time interval between the first and second connection retry attempts is RECONNECT_INITIAL_INTERVAL
         */
        static final int RECONNECT_INITIAL_INTERVAL = 2000;

        /**
         * The multiple(exponent) increases the policy
         */
        static final double MULTIPLIER = 2;

        /**
         * The maximum wait time between each connection retry
         */
        static final int RECONNECT_MAX_INTERVAL = 30000;

        /**All connection retries, including the number of times attempted, since the first connection*/
        static final int RECONNECT_MAX_COUNT = 5;

        /**
         * These fields are package-private and may hold zero or negative values, so the delay is
         * computed only through the getSafe getters.
         */
        long initialIntervalMillis = RECONNECT_INITIAL_INTERVAL;

        double multiplier = MULTIPLIER;

        long maxIntervalMillis = RECONNECT_MAX_INTERVAL;


        /**
         * No method here clamps or reads maxAttempts except toString.
         */
        public int maxAttempts = RECONNECT_MAX_COUNT;

        /**
         * Exponential back-off: initial interval * multiplier^attempt, capped at the maximum interval
         */
        private long computeReconnectDelay(int conn_attempt) {
            // Trace with defaults: attempt 0 gives 2000 ms, 1 gives 4000, 3 gives 16000, and 4
            // gives 32000, which is capped to 30000. The cast to long drops fractional
            // milliseconds. A double too large for long becomes Long.MAX_VALUE, so the cap still
            // applies for very high attempts.
            return Math.min((long) (getSafeInitialIntervalMillis() * Math.pow(getSafeMultiplier(), conn_attempt)),
                    getSafeMaxIntervalMillis());
        }

        public long getSafeInitialIntervalMillis() {
            return initialIntervalMillis <= 0 ? RECONNECT_INITIAL_INTERVAL : initialIntervalMillis;
        }

        public long getSafeMaxIntervalMillis() {
            return maxIntervalMillis <= 0 ? RECONNECT_MAX_INTERVAL : maxIntervalMillis;
        }

        public double getSafeMultiplier() {
            return multiplier <= 0 ? MULTIPLIER : multiplier;
        }

        @NonNull
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("BackOffConfigure{");
            sb.append("initialIntervalMillis=").append(initialIntervalMillis);
            sb.append(", multiplier=").append(multiplier);
            sb.append(", maxIntervalMillis=").append(maxIntervalMillis);
            sb.append(", maxAttempts=").append(maxAttempts);
            sb.append('}');
            return sb.toString();
        }
    }


    public BackOffConfigure backOffConfigure = new BackOffConfigure();

    /**
     * calculate next wait time
     *
     * @param conn_attempt >=0
     */
    public long getReconnectTimeGap(int conn_attempt) {
        // A negative attempt is not rejected and gives a fraction of the initial interval; for
        // example, -1 gives 1000 ms with defaults.
        return backOffConfigure.computeReconnectDelay(conn_attempt);
    }

    public long getSafeHeartbeatMillis() {
        // A zero or negative heartbeat falls back to the 41 second default.
        return heartbeatMillis <= 0 ? HEART_BEAT_RATE : heartbeatMillis;
    }

    @Override
    public String toString() {
        return "ConnConfigure{" +
                "heartbeatMillis=" + heartbeatMillis +
                ", addrList=" + addrList.toString() +
                ", backOffConfigure=" + backOffConfigure.toString() +
                '}';
    }
}
