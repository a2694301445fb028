package com.lenovo.lps.reaper.sdk.db;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One tracked event as kept in table event until it is reported: who sent it (package, app key,
 * user id class and user id), what happened (category, action, label, value and parameters), its
 * priority, and the session, network and app details filled in when it is saved.
 */
public class Event {
    /**
     * Longest category or action accepted by check.
     */
    public static final int MAX_NAME_LENGTH = 128;

    private Long id;
    private String packageName;
    private String appKey;
    private String category;
    private String action;
    private String label;
    private double value;
    private String userIdClass;
    private String userId;
    private ConfigRecord priority = ConfigRecord.LV1;
    private ParamMap paramMap;
    private int logType;
    private long timestampEvent;
    private int networkStatus;
    private int netSubType;
    private int randomVal;
    private int sessionId;
    private long sessionTimeCur;
    private long sessionTimeFirst;
    private long sessionTimePre;
    private int visits;
    private String appChannel;
    private int appVersionCode;
    private String appVersionName;

    public Event() {
    }

    public Event(String packageName, String appKey, String category, String action, String label, double value,
            String userIdClass, String userId, ConfigRecord priority, ParamMap paramMap) {
        this.packageName = packageName;
        this.appKey = appKey;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.userIdClass = userIdClass;
        this.userId = userId;
        this.priority = priority == null ? ConfigRecord.LV1 : priority;
        this.paramMap = paramMap;
        this.timestampEvent = System.currentTimeMillis();
    }

    /**
     * An event is kept only with a category and an action of at most MAX_NAME_LENGTH characters
     * that the server's not-send rules do not exclude.
     */
    public static boolean check(String category, String action, double value) {
        if (category == null || category.length() == 0 || category.length() > MAX_NAME_LENGTH) {
            return false;
        }
        if (action == null || action.length() == 0 || action.length() > MAX_NAME_LENGTH) {
            return false;
        }
        return ServerConfigStorage.getInstance().isSampled(category, action, value);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getUserIdClass() {
        return userIdClass;
    }

    public void setUserIdClass(String userIdClass) {
        this.userIdClass = userIdClass;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ConfigRecord getPriority() {
        return priority;
    }

    public void setPriority(ConfigRecord priority) {
        this.priority = priority;
    }

    public ParamMap getParamMap() {
        return paramMap;
    }

    public void setParamMap(ParamMap paramMap) {
        this.paramMap = paramMap;
    }

    public String getParamName(int index) {
        return paramMap == null ? null : paramMap.getName(index);
    }

    public String getParamValue(int index) {
        return paramMap == null ? null : paramMap.getValue(index);
    }

    /**
     * The extra parameters in report form, "" when there are none.
     */
    public String getExtraParamsWithString() {
        return paramMap == null ? "" : paramMap.extrasToString();
    }

    /**
     * The extra parameters as a JSON object string for storage, null when there are none.
     */
    String getExtraParamsJson() {
        if (paramMap == null || paramMap.getExtraParams().isEmpty()) {
            return null;
        }
        return new JSONObject(paramMap.getExtraParams()).toString();
    }

    /**
     * Restores the parameters from stored slot names, values and the extras JSON.
     */
    void restoreParams(String[] names, String[] values, String extrasJson) {
        ParamMap map = new ParamMap();
        boolean any = false;
        for (int i = 1; i <= ParamMap.MAX_PARAMS; i++) {
            if (names[i] != null) {
                any |= map.put(i, names[i], values[i]);
            }
        }
        if (extrasJson != null) {
            try {
                JSONObject json = new JSONObject(extrasJson);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.putExtra(key, json.isNull(key) ? null : json.optString(key));
                    any = true;
                }
            } catch (JSONException e) {
                // a damaged extras column leaves only the numbered slots
            }
        }
        paramMap = any ? map : null;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public long getTimestampEvent() {
        return timestampEvent;
    }

    public void setTimestampEvent(long timestampEvent) {
        this.timestampEvent = timestampEvent;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public int getNetSubType() {
        return netSubType;
    }

    public void setNetSubType(int netSubType) {
        this.netSubType = netSubType;
    }

    public int getRandomVal() {
        return randomVal;
    }

    public void setRandomVal(int randomVal) {
        this.randomVal = randomVal;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId == null ? 0 : sessionId;
    }

    public long getSessionTimeCur() {
        return sessionTimeCur;
    }

    public void setSessionTimeCur(Long sessionTimeCur) {
        this.sessionTimeCur = sessionTimeCur == null ? 0L : sessionTimeCur;
    }

    public long getSessionTimeFirst() {
        return sessionTimeFirst;
    }

    public void setSessionTimeFirst(Long sessionTimeFirst) {
        this.sessionTimeFirst = sessionTimeFirst == null ? 0L : sessionTimeFirst;
    }

    public long getSessionTimePre() {
        return sessionTimePre;
    }

    public void setSessionTimePre(Long sessionTimePre) {
        this.sessionTimePre = sessionTimePre == null ? 0L : sessionTimePre;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(Integer visits) {
        this.visits = visits == null ? 0 : visits;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
}
