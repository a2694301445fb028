package com.lenovo.lps.reaper.sdk.analysis;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

/**
 * Paces the interval sending: a round of send tasks is due once the report interval has passed
 * since the last round (or the clock went back).
 */
public class SendController {
    private static SendController instance = new SendController();

    private SendController() {
    }

    public static SendController getInstance() {
        return instance;
    }

    public synchronized boolean shouldSend() {
        ConfigManager config = ConfigManager.getInstance();
        long elapsed = System.currentTimeMillis() - config.getReportTime();
        return elapsed < 0 || elapsed >= config.getReportInterval();
    }

    public synchronized void markSent() {
        ConfigManager.getInstance().markReportTime();
    }
}
