/*
 * Keeps the times of the last analysis, report, flush and task runs in the private
 * "runtime_config" SharedPreferences. initialize must run before any other method. Getters return
 * 0 for a time that was never marked.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

class RuntimeConfig {
    private SharedPreferences preferences;

    private long flushTime;

    public long getAnalysisTime() {
        return preferences.getLong("analysis_time_pre", 0L);
    }

    public long getFlushTime() {
        // Zero doubles as "not loaded", so the value is re-read from preferences on each call
        // until a nonzero time is stored.
        if (flushTime == 0) {
            flushTime = preferences.getLong("flush_time", 0L);
        }
        return flushTime;
    }

    public long getReportTime() {
        return preferences.getLong("report_time", 0L);
    }

    public long getTaskTime() {
        return preferences.getLong("task_time", 0L);
    }

    public void markAnalysisTime() {
        preferences.edit().putLong("analysis_time_pre", System.currentTimeMillis()).commit();
    }

    public void markFlushTime() {
        flushTime = System.currentTimeMillis();
        // apply writes asynchronously, while the other marks use a blocking commit; the field
        // update above makes the new time visible to getFlushTime at once.
        preferences.edit().putLong("flush_time", flushTime).apply();
    }

    public void markReportTime() {
        preferences.edit().putLong("report_time", System.currentTimeMillis()).commit();
    }

    public void markTaskTime() {
        preferences.edit().putLong("task_time", System.currentTimeMillis()).commit();
    }


    public void initialize(Context context) {
        preferences = context.getSharedPreferences("runtime_config", Context.MODE_PRIVATE);
    }
}
