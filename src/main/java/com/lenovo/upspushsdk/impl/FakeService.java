/*
 * Puts a process into the foreground state using a high-importance channel and an empty-text
 * notification whose small icon is looked up by name. showForegroundNotice is called on another
 * running Service: it starts FakeService and promotes the caller with notification id 1001. When
 * FakeService itself is started, it promotes itself with the same id and channel and then
 * immediately asks to stop. Sharing NOTIFICATION_ID and CHANNEL_ID means both calls post to the
 * same notification slot and the same channel.
 */
package com.lenovo.upspushsdk.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import util.SdkUtils;

public final class FakeService extends Service {
    public static final String CHANNEL_ID = "lenovo_notice_1";
    public static final String CHANNEL_NAME = "lenovo_notice";
    public static final int NOTIFICATION_ID = 1001;
    
    private static final String TAG = "FakeService";

    public static void showForegroundNotice(Service service) {
        Log.d(TAG, "startForeground");
        service.startService(new Intent(service, FakeService.class));
        NotificationManager nm = (NotificationManager)service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike onStartCommand, this channel keeps its default lights, vibration and sound; if
        // the channel already exists, Android keeps its existing settings rather than applying
        // these.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        // The icon is resolved in two steps: SdkUtils reads a string value named "app_icon", and
        // that string is then used as a drawable resource name.
        String iconName = SdkUtils.getStringValue(service, "app_icon");
        nm.createNotificationChannel(channel);
        service.startForeground(NOTIFICATION_ID,new Notification.Builder(service.getApplicationContext(), CHANNEL_ID).setContentText("").setContentTitle("").setSmallIcon(SdkUtils.getResourceId(service, "drawable", iconName)).setDefaults(Notification.DEFAULT_ALL).build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        nm.createNotificationChannel(channel);
        String iconName = SdkUtils.getStringValue(this, "app_icon");
        startForeground(NOTIFICATION_ID, new Notification.Builder(getApplicationContext(), CHANNEL_ID).setSmallIcon(SdkUtils.getResourceId(this, "drawable", iconName)).setContentText("").setContentTitle("").setDefaults(Notification.DEFAULT_ALL).build());
        // Calling stopSelf right after startForeground meets the foreground-start requirement and
        // then ends the service; onDestroy removes the notification through stopForeground(true).
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
