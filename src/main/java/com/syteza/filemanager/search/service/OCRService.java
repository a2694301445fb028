/*
 * Android service that runs OCR in repeated batches while AI search is enabled. Each start command
 * arms a one-shot RTC_WAKEUP alarm that starts this same service again a minute later, then
 * requests OCR with a count of 30, so every run re-arms the next one. When AI search is disabled
 * the service stops itself, and onDestroy cancels the pending alarm.
 */
package com.syteza.filemanager.search.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.search.request.RequestModel;
import app.search.vectorize.OcrAdapter;

import java.util.Calendar;

public class OCRService extends Service {

    private static final String TAG = "search OCRService";
    private static final int NOTIFICATION_ID = 1;

    PendingIntent pendingIntent;

    AlarmManager alarmManager;


    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, OCRService.class);
        // Request code 0 with the same intent gives an equal PendingIntent each time, so set
        // replaces the earlier alarm instead of adding one, and cancel finds it.
        pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LogUtil.d(TAG,"onCreate", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatAlarm();
        LogUtil.d(TAG,"onDestroy", true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG,"onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG,"onStartCommand");
        if (!RequestModel.INSTANCE.isSearchAiEnable()) {
            LogUtil.d(TAG,"service is running. AI Search is disabled then stopself",true);
            stopSelf();
        } else {
            // The next start is scheduled before OCR is requested, so the cycle continues even if
            // this batch is slow.
            setRepeatAlarm(60 * 1000L);
            LogUtil.d(TAG,"service is running. invokeOCR",true);
            OcrAdapter.INSTANCE.invokeOCR(30);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which also
        // re-enters this method.
        return START_STICKY;
    }

    /**
     * 设置重复闹钟（初始化）
     *
     * @param milliseconds 时间
     */
    private void setRepeatAlarm(long milliseconds) {
        try {
            Calendar updateTime = Calendar.getInstance();
            // set gives a single wake-up; repetition comes only from onStartCommand scheduling
            // again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + milliseconds, pendingIntent);
        } catch (Throwable e) {
            LogUtil.d(TAG,"setRepeatAlarm error: " + e.getLocalizedMessage());
        }
    }

    /**
     * 删除重复闹钟
     */
    private void stopRepeatAlarm() {
        // Both fields are set in onCreate; this check covers a destroy without them.
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
