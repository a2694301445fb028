/*
 * Builds the SDK's runnables. Each create method wires a new task to the shared event storage, and
 * event-producing tasks also get this factory back so they can queue send and analysis tasks after
 * saving. setEventDatabase and setReportManager must be called before tasks are created, because
 * each task takes the field values at creation. Reassigning a field later does not reach tasks
 * already built. Only the periodic device-id sync task is shared: it is created once on first call
 * and returned on every later call.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storage.EventDbStorage;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.DetectType;

public class TaskFactory {

    private ReportManager reportManager;

    private EventDbStorage eventDatabase;

    private DeviceIdSyncWithServerTask periodicTask;

    public Runnable createConfigTask() {
        AppStartSendTask sendTask = new AppStartSendTask();
        sendTask.setCountStore(eventDatabase);
        sendTask.setEventBuilder(this);
        return sendTask;
    }

    /**
     * Synchronized so two threads cannot each create a separate instance.
     */
    public synchronized Runnable getPeriodicTask() {
        if(periodicTask == null) {
            periodicTask = new DeviceIdSyncWithServerTask();
        }
        return periodicTask;
    }

    public Runnable createFlushTask() {
        UploadSendAnalysisTask task = new UploadSendAnalysisTask(true);
        task.setAnalysisStore(eventDatabase);
        return task;
    }

    /**
     * isFlush becomes the forced flag, which makes the task flush the cache and skip scheduling
     * sends.
     */
    public Runnable createEventTask(Event event, boolean isFlush) {
        EventSaveTask task = new EventSaveTask(isFlush);
        task.setEvent(event);
        task.setEventDatabase(eventDatabase);
        task.setTaskFactory(this);
        return task;
    }

    /**
     * clearForce is passed through unchanged to the send task.
     */
    public Runnable createSendTask(ConfigRecord priority, boolean clearForce) {
        LogSendTask task = new LogSendTask();
        task.setEventDatabase(eventDatabase);
        task.setPriority(priority);
        task.setReportManager(reportManager);
        task.setClearForce(clearForce);
        return task;
    }

    public void setEventDatabase(EventDbStorage database) {
        eventDatabase = database;
    }

    public void setReportManager(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    public Runnable createAppInfoTask(Context context) {
        // App-info and detect tasks are always unforced, so they schedule sends like ordinary
        // events.
        InitialEventTask infoTask = new InitialEventTask(false);
        infoTask.setContext(context);

        infoTask.setEventDatabase(eventDatabase);
        infoTask.setTaskFactory(this);
        return infoTask;
    }

    public Runnable createDetectTask(String host, String method, DetectType detectType) {
        DetectEventTask eventTask = new DetectEventTask(false);
        eventTask.setDetectType(detectType);
        eventTask.setTarget(host, method);

        eventTask.setEventDatabase(eventDatabase);
        eventTask.setTaskFactory(this);
        return eventTask;
    }
}
