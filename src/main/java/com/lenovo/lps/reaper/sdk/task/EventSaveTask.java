/*
 * Saves one analytics event into the shared EventCache, flushes the cache when a trigger fires,
 * then schedules upload tasks by the configured send mode. Subclasses override createEvent to
 * build their own event; the base version returns the one given through setEvent. setEventDatabase
 * and setTaskFactory must be called before run, because flushing uses the storage handed to the
 * cache. Every follow-up task is built by taskFactory and submitted to TaskHandler at priority 2.
 * The forced flag makes run flush even without a valid event and keeps it from scheduling sends.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.analysis.AnalysisManager;
import com.lenovo.lps.reaper.sdk.analysis.SendController;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storage.EventCache;
import com.lenovo.lps.reaper.sdk.db.storage.EventDbStorage;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.sdac.ReflectionUtil;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.LevelThresholds;
import com.lenovo.lps.reaper.sdk.util.Logger;

public class EventSaveTask implements Runnable {

    private TaskFactory taskFactory;

    private Event event;

    /**
     * A shared singleton, so setEventDatabase on any task replaces the storage used by every task.
     */
    private EventCache eventCache = EventCache.getInstance();

    private EventDbStorage eventDatabase = null;

    private boolean forced;

    public EventSaveTask(boolean forced) {
        this.forced = forced;
    }

    /**
     * Works out how many send tasks to queue for each priority level from stored event counts and
     * the report interval. It queues them only when the network is up, dispatch is not custom,
     * SendController allows a send and the task is not forced.
     */
    private synchronized void sendIntervalEvents() {
        boolean sendUpline = ReflectionUtil
                .isEnabled(ConfigManager.getInstance().getContext());
        // sendUpline ends false only when isEnabled is false and isScreenOffNoTraffic is true; every other
        // combination allows sending.
        if (!sendUpline
                && (ReflectionUtil.isEnabled(ConfigManager
                        .getInstance().getContext()) || ConfigManager
                        .getInstance().isScreenOffNoTraffic()))
            sendUpline = false;
        else
            sendUpline = true;

        boolean sendNetWork = NetworkState.isNetworkAvailable()
                && !ConfigManager.getInstance().isCustomDispatch();

        if (!SendController.getInstance().shouldSend() || !sendUpline) {
            sendNetWork = false;
        }

        if (sendNetWork && !forced) {
            // Marking the send before any tasks are queued means the next shouldSend check already
            // counts this round.
            SendController.getInstance().markSent();
            int maxLv0 = 1, maxLv1 = 1;
            int count_lv0 = eventDatabase.countByPriority(ConfigRecord.LV0);
            int count_lv1 = eventDatabase.countByPriority(ConfigRecord.LV1);
            long intervalTime = ConfigManager.getInstance().getReportInterval();

            // Integer division gives whole minutes, so a 90-second interval is 1 minute and
            // anything under 60 seconds is 0, which falls to the last bracket.
            long minutes = intervalTime / (1000 * 60);

            // Brackets are 1–30, 31–240 and 241–960 minutes. Everything else, including 0 and
            // anything over 960, uses index 3 of the limit arrays.
            if (minutes >= 1 && minutes <= 30) {
                maxLv0 = LevelThresholds.lv0Limits[0];
                maxLv1 = LevelThresholds.lv1Limits[0];
            } else if (minutes > 30 && minutes <= 240) {
                maxLv0 = LevelThresholds.lv0Limits[1];
                maxLv1 = LevelThresholds.lv1Limits[1];
            } else if (minutes > 240 && minutes <= 960) {
                maxLv0 = LevelThresholds.lv0Limits[2];
                maxLv1 = LevelThresholds.lv1Limits[2];
            } else {
                maxLv0 = LevelThresholds.lv0Limits[3];
                maxLv1 = LevelThresholds.lv1Limits[3];
            }

            int sendTime_lv0;
            int sendTime_lv1;

            // one send task per 300 stored events, capped by the interval's limit
            sendTime_lv0 = count_lv0 % 300 > 0 ? (count_lv0 / 300 + 1)
                    : count_lv0 / 300;

            sendTime_lv0 = Math.min(sendTime_lv0, maxLv0);

            // Level 1 rounds up only when more than 10 events remain past a multiple of 300: 305
            // events give 1 task and 311 give 2. Level 0 rounds up on any remainder, so 301 gives
            // 2.
            sendTime_lv1 = count_lv1 % 300 > 10 ? (count_lv1 / 300 + 1)
                    : count_lv1 / 300;

            sendTime_lv1 = Math.min(sendTime_lv1, maxLv1);

            // The extra level 0 task means at least one LV0 send is queued even when that table is
            // empty.
            sendTime_lv0 += 1;
            // Compound assignment casts the result back to int, truncating it: 2 becomes 2 (from
            // 2.6), 4 becomes 5 (from 5.2), and 0 or 1 stay as they are.
            sendTime_lv1 *= 1.3;

            for (int i = 0; i < sendTime_lv0; i++) {
                TaskHandler.getInstance().submit(
                        2,
                        taskFactory.createSendTask(ConfigRecord.LV0, false));
            }
            for (int i = 0; i < sendTime_lv1; i++) {

                TaskHandler.getInstance().submit(
                        2,
                        taskFactory.createSendTask(ConfigRecord.LV1, false));
            }
            Logger.info("InterVal Send level0 = " + sendTime_lv0 + " level1 = "
                    + sendTime_lv1);
        }
    }

    /**
     * When the count-based flush is due, the cache is cleared instead of flushed and that path
     * always reports success; otherwise the result of flush decides.
     */
    private boolean flushEvents() {
        boolean ok = false;
        if (eventCache.isFlushByCountDue()) {
            eventCache.clear();
            ok = true;
        } else {
            ok = eventCache.flush();
        }
        return ok;
    }

    protected Event createEvent() {
        return event;
    }

    @Override
    public void run() {
        // Either flag is enough to go on; the event is dropped only when both are off.
        boolean readInfoPermitted = ConfigManager.getInstance().isExtraFlagEnabled();

        if (!AnalyticsTracker.getInstance().isPermitReportData() && !readInfoPermitted) {
            Logger.warn("event not save when sdk disabled");
            return;
        }

        event = createEvent();

        // A null event, as DetectEventTask returns when offline, counts as a failed generation.
        boolean generateEvent = event != null ? Event.check(event.getCategory(),
                event.getAction(), event.getValue()) : false;

        // A forced task goes on without a valid event, so it can still flush what is already
        // cached.
        if (!forced && !generateEvent) {
            Logger.error("EventSaveTask", "generate event fail.");
            return;
        }

        if (generateEvent) {
            eventCache.add(event);
        }

        if (Logger.isDebugEnabled()) {
            Logger.info("EventCache is Full: " + eventCache.isEventLimitReached());
            Logger.info("Event flush interval is Over 1 minute: "
                    + eventCache.isTimeLimitReached());
        }

        // flush event
        if (forced || eventCache.isHighPriority(event)
                || eventCache.isEventLimitReached()
                || eventCache.isTimeLimitReached()) {
            if (flushEvents()) {
                Logger.info("flush event success!");
                
                // Stopping here skips the timer reset, the send scheduling and the analysis task,
                // although the flush has already happened.
                if (AnalyticsTracker.getInstance().isStopReportData()) {
                    return;
                }
                eventCache.resetFlushTimer();

                int startType = ConfigManager.getInstance().getSendType();
                int sendType = ServerConfigStorage.getInstance().getSendType();

                // A server sendType of -1 defers to the local startType. Mode 1 sends only at app
                // start, mode 2 sends on the interval schedule, and any other mode sends right
                // away.
                if (sendType == 1 || (sendType == -1 && startType == 1)) {
                    Logger.info("App Start Send, Now not send");
                } else if (sendType == 2
                        || (sendType == -1 && startType == 2)) {
                    sendIntervalEvents();
                } else {
                    // An unforced run reaches this point only with a valid event, so lastEvent is
                    // non-null when its priority picks the single send task.
                    Event lastEvent = event;
                    boolean sendNetWork = NetworkState.isNetworkAvailable()
                            && !ConfigManager.getInstance()
                                    .isCustomDispatch();

                    if (sendNetWork && !forced) {
                        TaskHandler
                                .getInstance()
                                .submit(2,
                                        taskFactory.createSendTask(
                                                lastEvent.getPriority(), false));
                        Logger.info("In time send");
                    }

                }

                // upgrade analysis
                if (AnalysisManager.getInstance().shouldAnalyze()) {
                    // The analysis time is marked before the task is queued, so the next
                    // shouldAnalyze check sees this run.
                    ConfigManager.getInstance().markAnalysisTime();
                    Runnable task = taskFactory.createFlushTask();
                    TaskHandler.getInstance().submit(
                            2, task);
                }

            } else {
                Logger.info("flush event error!");
            }
        } else {
            Logger
                    .info("no need send log: current cache number of events is not enough.");
        }
    }

    /**
     * Set event which is to be saved.
     * 
     * @param event : {@link Event} to be saved.
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Set EventDbStorage which used to save event in database.
     * 
     * @param database : Specify EventDbStorage used to save event in database.
     */
    public synchronized void setEventDatabase(EventDbStorage database) {
        // Also hands the storage to the shared cache, which flushEvents depends on.
        eventDatabase = database;
        eventCache.setStorage(eventDatabase);
    }

    /**
     * Set TaskFactory to create tasks executed internal.
     * 
     * @param taskFactory : {@link TaskFactory} that create tasks for internal used.
     */
    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }
}
