package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lenovo.lps.reaper.sdk.util.ConfigRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table <b>event</b>. The five parameter slots and the extras (as JSON) of an event's
 * ParamMap are kept in columns of their own.
 */
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "event";

    /**
     * Properties of entity Event, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property AppKey = new Property(2, String.class, "appKey", false, "APP_KEY");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Action = new Property(4, String.class, "action", false, "ACTION");
        public final static Property Label = new Property(5, String.class, "label", false, "LABEL");
        public final static Property Value = new Property(6, double.class, "value", false, "VALUE");
        public final static Property UserIdClass = new Property(7, String.class, "userIdClass", false, "USER_ID_CLASS");
        public final static Property UserId = new Property(8, String.class, "userId", false, "USER_ID");
        public final static Property Prio = new Property(9, int.class, "priority", false, "PRIO");
        public final static Property LogType = new Property(10, int.class, "logType", false, "LOG_TYPE");
        public final static Property TimestampEvent = new Property(11, long.class, "timestampEvent", false, "TIMESTAMP_EVENT");
        public final static Property NetworkStatus = new Property(12, int.class, "networkStatus", false, "NETWORK_STATUS");
        public final static Property NetSubType = new Property(13, int.class, "netSubType", false, "NET_SUB_TYPE");
        public final static Property RandomVal = new Property(14, int.class, "randomVal", false, "RANDOM_VAL");
        public final static Property SessionId = new Property(15, int.class, "sessionId", false, "SESSION_ID");
        public final static Property SessionTimeCur = new Property(16, long.class, "sessionTimeCur", false, "SESSION_TIME_CUR");
        public final static Property SessionTimeFirst = new Property(17, long.class, "sessionTimeFirst", false, "SESSION_TIME_FIRST");
        public final static Property SessionTimePre = new Property(18, long.class, "sessionTimePre", false, "SESSION_TIME_PRE");
        public final static Property Visits = new Property(19, int.class, "visits", false, "VISITS");
        public final static Property AppChannel = new Property(20, String.class, "appChannel", false, "APP_CHANNEL");
        public final static Property AppVersionCode = new Property(21, int.class, "appVersionCode", false, "APP_VERSION_CODE");
        public final static Property AppVersionName = new Property(22, String.class, "appVersionName", false, "APP_VERSION_NAME");
        public final static Property ParamName1 = new Property(23, String.class, "paramName1", false, "PARAM_NAME1");
        public final static Property ParamValue1 = new Property(24, String.class, "paramValue1", false, "PARAM_VALUE1");
        public final static Property ParamName2 = new Property(25, String.class, "paramName2", false, "PARAM_NAME2");
        public final static Property ParamValue2 = new Property(26, String.class, "paramValue2", false, "PARAM_VALUE2");
        public final static Property ParamName3 = new Property(27, String.class, "paramName3", false, "PARAM_NAME3");
        public final static Property ParamValue3 = new Property(28, String.class, "paramValue3", false, "PARAM_VALUE3");
        public final static Property ParamName4 = new Property(29, String.class, "paramName4", false, "PARAM_NAME4");
        public final static Property ParamValue4 = new Property(30, String.class, "paramValue4", false, "PARAM_VALUE4");
        public final static Property ParamName5 = new Property(31, String.class, "paramName5", false, "PARAM_NAME5");
        public final static Property ParamValue5 = new Property(32, String.class, "paramValue5", false, "PARAM_VALUE5");
        public final static Property ExtraParams = new Property(33, String.class, "extraParams", false, "EXTRA_PARAMS");
    }

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'event' (" +
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'PACKAGE_NAME' TEXT ," +
                "'APP_KEY' TEXT ," +
                "'CATEGORY' TEXT ," +
                "'ACTION' TEXT ," +
                "'LABEL' TEXT ," +
                "'VALUE' REAL NOT NULL ," +
                "'USER_ID_CLASS' TEXT ," +
                "'USER_ID' TEXT ," +
                "'PRIO' INTEGER NOT NULL ," +
                "'LOG_TYPE' INTEGER NOT NULL ," +
                "'TIMESTAMP_EVENT' INTEGER NOT NULL ," +
                "'NETWORK_STATUS' INTEGER NOT NULL ," +
                "'NET_SUB_TYPE' INTEGER NOT NULL ," +
                "'RANDOM_VAL' INTEGER NOT NULL ," +
                "'SESSION_ID' INTEGER NOT NULL ," +
                "'SESSION_TIME_CUR' INTEGER NOT NULL ," +
                "'SESSION_TIME_FIRST' INTEGER NOT NULL ," +
                "'SESSION_TIME_PRE' INTEGER NOT NULL ," +
                "'VISITS' INTEGER NOT NULL ," +
                "'APP_CHANNEL' TEXT ," +
                "'APP_VERSION_CODE' INTEGER NOT NULL ," +
                "'APP_VERSION_NAME' TEXT ," +
                "'PARAM_NAME1' TEXT ," +
                "'PARAM_VALUE1' TEXT ," +
                "'PARAM_NAME2' TEXT ," +
                "'PARAM_VALUE2' TEXT ," +
                "'PARAM_NAME3' TEXT ," +
                "'PARAM_VALUE3' TEXT ," +
                "'PARAM_NAME4' TEXT ," +
                "'PARAM_VALUE4' TEXT ," +
                "'PARAM_NAME5' TEXT ," +
                "'PARAM_VALUE5' TEXT ," +
                "'EXTRA_PARAMS' TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'event'");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Event entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        String appKey = entity.getAppKey();
        if (appKey != null) {
            stmt.bindString(3, appKey);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(5, action);
        }
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(6, label);
        }
        stmt.bindDouble(7, entity.getValue());
        String userIdClass = entity.getUserIdClass();
        if (userIdClass != null) {
            stmt.bindString(8, userIdClass);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(9, userId);
        }
        stmt.bindLong(10, entity.getPriority().ordinal());
        stmt.bindLong(11, entity.getLogType());
        stmt.bindLong(12, entity.getTimestampEvent());
        stmt.bindLong(13, entity.getNetworkStatus());
        stmt.bindLong(14, entity.getNetSubType());
        stmt.bindLong(15, entity.getRandomVal());
        stmt.bindLong(16, entity.getSessionId());
        stmt.bindLong(17, entity.getSessionTimeCur());
        stmt.bindLong(18, entity.getSessionTimeFirst());
        stmt.bindLong(19, entity.getSessionTimePre());
        stmt.bindLong(20, entity.getVisits());
        String appChannel = entity.getAppChannel();
        if (appChannel != null) {
            stmt.bindString(21, appChannel);
        }
        stmt.bindLong(22, entity.getAppVersionCode());
        String appVersionName = entity.getAppVersionName();
        if (appVersionName != null) {
            stmt.bindString(23, appVersionName);
        }
        String paramName1 = entity.getParamName(1);
        if (paramName1 != null) {
            stmt.bindString(24, paramName1);
        }
        String paramValue1 = entity.getParamValue(1);
        if (paramValue1 != null) {
            stmt.bindString(25, paramValue1);
        }
        String paramName2 = entity.getParamName(2);
        if (paramName2 != null) {
            stmt.bindString(26, paramName2);
        }
        String paramValue2 = entity.getParamValue(2);
        if (paramValue2 != null) {
            stmt.bindString(27, paramValue2);
        }
        String paramName3 = entity.getParamName(3);
        if (paramName3 != null) {
            stmt.bindString(28, paramName3);
        }
        String paramValue3 = entity.getParamValue(3);
        if (paramValue3 != null) {
            stmt.bindString(29, paramValue3);
        }
        String paramName4 = entity.getParamName(4);
        if (paramName4 != null) {
            stmt.bindString(30, paramName4);
        }
        String paramValue4 = entity.getParamValue(4);
        if (paramValue4 != null) {
            stmt.bindString(31, paramValue4);
        }
        String paramName5 = entity.getParamName(5);
        if (paramName5 != null) {
            stmt.bindString(32, paramName5);
        }
        String paramValue5 = entity.getParamValue(5);
        if (paramValue5 != null) {
            stmt.bindString(33, paramValue5);
        }
        String extraParams = entity.getExtraParamsJson();
        if (extraParams != null) {
            stmt.bindString(34, extraParams);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        Event entity = new Event();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        String[] names = new String[6];
        String[] values = new String[6];
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAction(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLabel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValue(cursor.getDouble(offset + 6));
        entity.setUserIdClass(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPriority(ConfigRecord.values()[Math.max(0, Math.min(cursor.getInt(offset + 9), ConfigRecord.values().length - 1))]);
        entity.setLogType(cursor.getInt(offset + 10));
        entity.setTimestampEvent(cursor.getLong(offset + 11));
        entity.setNetworkStatus(cursor.getInt(offset + 12));
        entity.setNetSubType(cursor.getInt(offset + 13));
        entity.setRandomVal(cursor.getInt(offset + 14));
        entity.setSessionId(cursor.getInt(offset + 15));
        entity.setSessionTimeCur(cursor.getLong(offset + 16));
        entity.setSessionTimeFirst(cursor.getLong(offset + 17));
        entity.setSessionTimePre(cursor.getLong(offset + 18));
        entity.setVisits(cursor.getInt(offset + 19));
        entity.setAppChannel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAppVersionCode(cursor.getInt(offset + 21));
        entity.setAppVersionName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        names[1] = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        values[1] = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        names[2] = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        values[2] = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
        names[3] = cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27);
        values[3] = cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28);
        names[4] = cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29);
        values[4] = cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30);
        names[5] = cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31);
        values[5] = cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32);
        entity.restoreParams(names, values, cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
    }

    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Event entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(Event entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
