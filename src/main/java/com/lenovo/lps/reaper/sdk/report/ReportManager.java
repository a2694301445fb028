/*
 * Forwards a batch of stored events to the configured EventReporter, passing no app info.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.util.Logger;

public class ReportManager {
    private EventReporter reporter;

    public ReportManager() {
    }

    public void setReporter(EventReporter reporter) {
        this.reporter = reporter;
    }

    public int postEvents(Event[] dbEvents) {
        // A null or empty batch returns -1 without touching the reporter. Otherwise setReporter
        // must have been called first.
        if (dbEvents == null || dbEvents.length == 0) {
            return -1;
        }
        Logger.debug("ReportManager", "start postEvents");
        return reporter.postEvents(dbEvents, null);
    }

}
