package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * An event read back from an older file store of another app (or an older version of this one),
 * in the form the report sender formats it.
 */
public class Event2 {
    private final long id;
    private final int eventType;
    private final String action;
    private final int eventLabel;
    private final long startTime;
    private final long endTime;
    private final long processTime;
    private final long firstVisitTime;
    private final int accessStatus;
    private final String category;
    private final String eventName;
    private final String eventKey;
    private final int sessionId;
    private final int eventFlag;
    private final int versionCode;
    private final String appVersion;
    private final String sdkVersion;
    private final ConfigRecord priority;
    private final ParamMap params;
    private final String eventValue;
    private final int userId;
    private final String extraInfo;

    public Event2(long id, int eventType, String action, int eventLabel, long startTime, long endTime,
            long processTime, long firstVisitTime, int accessStatus, String category, String eventName,
            String eventKey, int sessionId, int eventFlag, int versionCode, String appVersion, String sdkVersion,
            ConfigRecord priority, ParamMap params, String eventValue, int userId, String extraInfo) {
        this.id = id;
        this.eventType = eventType;
        this.action = action;
        this.eventLabel = eventLabel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.processTime = processTime;
        this.firstVisitTime = firstVisitTime;
        this.accessStatus = accessStatus;
        this.category = category;
        this.eventName = eventName;
        this.eventKey = eventKey;
        this.sessionId = sessionId;
        this.eventFlag = eventFlag;
        this.versionCode = versionCode;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.priority = priority;
        this.params = params;
        this.eventValue = eventValue;
        this.userId = userId;
        this.extraInfo = extraInfo;
    }

    public long getId() {
        return id;
    }

    public int getEventType() {
        return eventType;
    }

    public String getAction() {
        return action;
    }

    public int getEventLabel() {
        return eventLabel;
    }

    /**
     * Start time in seconds since the epoch.
     */
    public int getStartTime() {
        return (int) (startTime / 1000L);
    }

    /**
     * End time in seconds since the epoch.
     */
    public int getEndTime() {
        return (int) (endTime / 1000L);
    }

    public String getCategory() {
        return category;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getEventValue() {
        return eventValue;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getEventFlag() {
        return eventFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public ConfigRecord getPriority() {
        return priority;
    }

    public int getUserId() {
        return userId;
    }

    public String getExtraInfo() {
        return extraInfo == null ? "" : extraInfo;
    }

    public String getParamKey(int index) {
        return params == null ? null : params.getName(index);
    }

    public String getParamValue(int index) {
        return params == null ? null : params.getValue(index);
    }

    /**
     * Process time, first visit time and access status joined by "|", then the extra
     * parameters.
     */
    public String getAdditionalData() {
        StringBuilder sb = new StringBuilder();
        sb.append(processTime).append('|').append(firstVisitTime).append('|').append(accessStatus);
        if (params != null && !params.getExtraParams().isEmpty()) {
            sb.append('|').append(params.extrasToString());
        }
        return sb.toString();
    }

    public void logDetails() {
        Logger.debug("Event2", "id=" + id + " type=" + eventType + " category=" + category + " action=" + action
                + " name=" + eventName + " key=" + eventKey + " start=" + startTime + " end=" + endTime
                + " session=" + sessionId + " flag=" + eventFlag + " params=" + params);
    }
}
