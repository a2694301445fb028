package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storage.EventDbStorage;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * Reports one batch (up to 300) of stored events of a priority level and deletes them once the
 * server took them; with clearForce they are deleted even when reporting failed.
 */
public class LogSendTask extends AbstractReaperHttpRequestTask {
    private EventDbStorage eventDatabase;
    private ConfigRecord priority = ConfigRecord.LV1;
    private ReportManager reportManager;
    private boolean clearForce;

    public void setEventDatabase(EventDbStorage eventDatabase) {
        this.eventDatabase = eventDatabase;
    }

    public void setPriority(ConfigRecord priority) {
        this.priority = priority;
    }

    public void setReportManager(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    public void setClearForce(boolean clearForce) {
        this.clearForce = clearForce;
    }

    @Override
    protected void execute() {
        try {
            Event[] events = eventDatabase.takeEventsByPriority(priority);
            if (events.length == 0) {
                Logger.debug("LogSendTask", "no event of " + priority + " to send.");
                return;
            }
            int sent = reportManager.postEvents(events);
            if (sent > 0 || clearForce) {
                eventDatabase.deleteEvents(events);
            }
            Logger.info("LogSendTask", priority + ": " + sent + " of " + events.length + " event(s) sent.");
        } catch (Exception e) {
            Logger.error("LogSendTask", "send events of " + priority + " failed.", e);
        }
    }
}
