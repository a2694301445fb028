/*
 * Builds and posts the app's status-bar notifications and walks the user through granting
 * notification permission. Every builder posts to one low-importance channel, which createManager
 * registers when it first caches the shared NotificationManager; each public method that posts
 * calls createManager first. Task notifications use the id TASK_ID plus a caller-supplied id, so
 * progress, finished and foreground notifications for one id replace each other, and
 * hasCompleteNotification looks them up by that same sum. Permission handling splits on Android
 * 13: from then on it asks for the POST_NOTIFICATIONS runtime permission, and below that it opens
 * the system notification settings.
 */
package com.lenovo.leos.cloud.lcp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lenovo.leos.cloud.lcp.R;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper;

public class NotificationUtil {
    /**
     * Extra key under which showNotification stores the id it posted with, so the opened activity
     * can read it back.
     */
    private static final String NOTIFICATION_ID = "notificationId";
    private static final String CHANNEL_ID = "filemanager_notification";

    /**
     * Extra key set to true on every intent that showNotification builds.
     */
    public static final String START_BY_NOTIFICATION = "startByNotification";

    /**
     * Base notification id for task notifications, and the PendingIntent request code that all
     * three task intents share.
     */
    public static final int TASK_ID = 110;

    public static final int TASK_FINISH_ID = 210;

    /**
     * Cached by createManager and shared by every method that posts or queries notifications; it
     * stays null until createManager runs once.
     */
    private static NotificationManager manager;

    /**
     * Lazily obtains the notification manager and registers the file transfer channel.
     */
    private static void createManager(Context context){
        // The channel is registered only together with the first lookup, so later calls skip both
        // steps.
        if(manager==null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName =context.getResources().getString( R.string.notification_channel_file_transfer);
            NotificationChannel channel =new NotificationChannel(CHANNEL_ID,channelName,NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    public static void cancelNotification(Context context, int id) {
        try {
            // Looks up its own manager instead of the cached field, so it works even if
            // createManager was never called.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 13 and later this asks for the runtime permission with request code 100; below
     * that it opens the app's notification settings page, keyed by package name. If either path
     * throws, it opens the app's general details page instead.
     */
    private static void enableNotification(Activity context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
            }
        } catch(Exception e){
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
    /**
     * Empty or null title and content are left unset. The builder here uses the file transfer channel.
     */
    public static Notification genNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        createManager(context);
        // The channel id is required by this builder on Android 8 and later, and the channel must
        // already exist, which is why createManager runs first.
        Notification.Builder builder = new Notification.Builder(context,CHANNEL_ID)
                .setSmallIcon(R.drawable.noti_logo)
                .setContentIntent(pendingIntent);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        return builder.build();
    }
    /**
     * Returns true if an active notification has the id TASK_ID + idType, for example idType 3
     * matches id 113. It returns false when nothing matches or the query throws.
     */
    public static boolean hasCompleteNotification(Context context, int idType){
        createManager(context);
        try{
            StatusBarNotification[]  list=manager.getActiveNotifications();
            for (StatusBarNotification item : list){
                if(item.getId()==TASK_ID + idType){
                    return true;
                }
            }
        }catch(Exception e){

        }
        return false;
    }

    public static boolean isNotificationEnable(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ){
            // Only an explicit PERMISSION_DENIED counts as disabled; any other result is reported
            // as enabled.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED;
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            return notificationManagerCompat.areNotificationsEnabled();
        }
    }

    /**
     * On Android 13 and later this goes straight to requestNotificationPermissions2 with no
     * dialog. Below that it shows a non-cancelable dialog on the UI thread, whose confirm button
     * calls requestNotificationPermissions.
     */
    public static void notificationPermissionWarning(final Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermissions2(context);
        }else{
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new FileManagerDialogHelper.Builder(context).setCancelable(false)
                            .setTitle(R.string.post_notificaiton_permission_warning_title)
                            .setMessage(R.string.post_notificaiton_permission_warning)
                            .setPositiveButton(R.string.post_notificaiton_permission_warning_yes, (dialog1, which) -> requestNotificationPermissions(context))
                            .setNegativeButton(R.string.post_notificaiton_permission_warning_no, (dialog1, which) -> dialog1.dismiss())
                            .create().show();
                }
            });
        }
    }
    /**
     * Process-wide flag that makes notificationPermissionWarningIfNeed act once per process;
     * requestNotificationPermissions also reads it before a repeat request.
     */
    public static boolean notificationPermissionWarned;
    public static void notificationPermissionWarningIfNeed(final Activity context) {
        if (notificationPermissionWarned) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This runs before the flag is set at the end of the method, so on the first call the
            // rationale branch in requestNotificationPermissions may still issue a request.
            requestNotificationPermissions(context);
        }else{
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new FileManagerDialogHelper.Builder(context).setCancelable(false)
                            .setTitle(R.string.post_notificaiton_permission_warning_title)
                            .setMessage(R.string.post_notificaiton_permission_warning)
                            .setPositiveButton(R.string.post_notificaiton_permission_warning_yes, (dialog1, which) -> requestNotificationPermissions(context))
                            .setNegativeButton(R.string.post_notificaiton_permission_warning_no, (dialog1, which) -> dialog1.dismiss())
                            .create().show();
                }
            });
        }
        // Set right after the dialog is scheduled, not after the user answers it, so a dismissed
        // dialog still counts as warned.
        notificationPermissionWarned=true;
    }
    public static void requestNotificationPermissions(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED){
                // A false rationale result covers both the never-asked and the don't-ask-again
                // states, and both go to enableNotification. On Android 13 and later,
                // enableNotification issues the same request code 100.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.POST_NOTIFICATIONS)) {
                    // Permission has not been granted and must be requested.
                    enableNotification(context);
                } else {
                    // Once the warning flag is set, the rationale branch issues no request, so
                    // repeated calls after the first warning do nothing here.
                    if (!notificationPermissionWarned) {
                        context.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 100);
                    }

                }
            }
        }else{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                enableNotification(context);
            }
        }
    }

    /**
     * Same as requestNotificationPermissions except that the rationale branch always requests,
     * without checking notificationPermissionWarned.
     */
    public static void requestNotificationPermissions2(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED){
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.POST_NOTIFICATIONS)) {
                    // Permission has not been granted and must be requested.
                    enableNotification(context);
                } else {
                    context.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                }
            }
        }else{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                enableNotification(context);
            }
        }
    }

    public static void showNotification(Context context, Class<?> activityClaxx, int notifyID, String ticker, String title, String message) {
        // Delegates with null extras, so the intent carries only the two extras that
        // showNotification itself adds.
        showNotification(context,activityClaxx,notifyID,ticker,title,message,null);
    }

    public static void showTaskEndNotification(Service context, int id,int successCount,int failedCount,int canceledCount) {
        createManager(context);
        String content="";
        // Picks one message in priority order: both success and failure, then success only, then
        // failure only, then canceled. For example, 3 succeeded, 0 failed and 2 canceled gives the
        // success message with 3, and the canceled count is ignored. If all counts are zero the
        // text stays empty.
        if(successCount>0 && failedCount>0){
            content= context.getString(R.string.task_finished_notification_content, successCount, failedCount);
        }else if(successCount>0){
            content= context.getString(R.string.task_finished_notification_success, successCount);
        }else if(failedCount>0){
            content=context.getString(R.string.task_finished_notification_failed, failedCount);
        }else if(canceledCount>0){
            content=context.getString(R.string.task_finished_notification_canceled, canceledCount);
        }

        String title=context.getString(R.string.task_finished_notification_title);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.syteza.filemanager.from", "Task_Notification");
        intent.putExtra("com.syteza.filemanager.task_manager_need_complete",true);
        // The target activity is named by a string instead of a class, so this intent does not
        // depend on that class being on this module's classpath.
        intent.setClassName(context.getApplicationContext(), "com.syteza.filemanager.MainActivity");
        intent.putExtra("task_manager",true);
        int flags=PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // On Android S and later this value is combined with FLAG_UPDATE_CURRENT, so the
            // extras of an existing PendingIntent are still updated.
            flags|=0x04000000;
        }
        // Because every task intent uses request code TASK_ID with FLAG_UPDATE_CURRENT, each
        // posting overwrites the extras of the one shared PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), TASK_ID, intent, flags);
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext(),CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setTicker(title)
                .setSmallIcon(R.drawable.noti_logo)
                .setAutoCancel(true)
                .build();
        try {
            // Posting under the same id as the progress notification replaces it; auto-cancel
            // removes this one when tapped.
            manager.notify(TASK_ID + id,notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTaskNotification(Service context, int id,int count,int transCount,int deleteCount) {
        createManager(context);
        String content;
        String textCount=String.valueOf(count);
        String textTCount=String.valueOf(transCount);
        String textDCount=String.valueOf(deleteCount);
        // Each count over 99 is shown as "99+", for example 150 gives "99+", while the branch
        // choice below still uses the raw numbers.
        if(count>99){
            textCount="99+";
        }
        if(transCount>99){
            textTCount="99+";
        }
        if(deleteCount>99){
            textDCount="99+";
        }
        // Set whenever count is zero or below. That case gives a dismissible auto-cancel
        // notification, while a positive count gives an ongoing one that alerts only once.
        boolean noProcess=false;
        // The three positive or zero counts pick one of seven strings, for example count 5,
        // transCount 0 and deleteCount 2 gives task_noti_5 with "5" and "2". When all three are
        // zero the content is empty.
        if (count>0) {
            if (transCount>0) {
                if (deleteCount>0) {
                    content = context.getString(R.string.task_noti_3,textCount,textTCount,textDCount);
                } else {
                    content = context.getString(R.string.task_noti_2,textCount,textTCount);
                }
            }else {
                if (deleteCount>0) {
                    content = context.getString(R.string.task_noti_5,textCount,textDCount);
                }else{
                    content = context.getString(R.string.task_noti_1,textCount);
                }
            }
        } else {
            noProcess=true;
            if (transCount>0) {
                if (deleteCount>0) {
                    content = context.getString(R.string.task_noti_4,textTCount,textDCount);
                } else {

                    content = context.getString(R.string.task_noti_6,textTCount);
                }
            }else{
                if (deleteCount>0) {
                    content = context.getString(R.string.task_noti_7,textDCount);
                }else{
                    content = "";
                }
            }
        }



        String title=context.getString(R.string.task_noti_title);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.syteza.filemanager.from", "Task_Notification");
        intent.putExtra("com.syteza.filemanager.task_manager_need_complete",true);
        intent.setClassName(context.getApplicationContext(), "com.syteza.filemanager.MainActivity");
        intent.putExtra("task_manager",true);
        int flags=PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flags|=0x04000000;
        }
        // Shares request code TASK_ID with the other task intents, so this update also replaces
        // their extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), TASK_ID, intent, flags);
        Notification notification;
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context.getApplicationContext(),CHANNEL_ID);
        if (noProcess) {
            notification = builder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.noti_logo)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = builder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.noti_logo)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .build();
        }

        // When no count is positive, the notification is not posted and any existing one for this
        // id is removed.
        if (count>0||transCount>0||deleteCount>0) {
            try {
                manager.notify(TASK_ID + id,notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            manager.cancel(TASK_ID+id);
        }
    }

    public static void showTaskStartNotification(Service context, int id) {
        // Starts foreground with type and counts all zero and discards the returned id.
        startForeground(context,id,0,0,0);
    }

    /**
     * Puts the service in the foreground with a minimal notification that has no title or text.
     * The intent carries currentType under key_task_task_type and, unlike the other task intents,
     * lacks the need_complete extra. num and allNum are only logged.
     */
    static int startForeground(Service context, int id, int currentType, int num, int allNum){
        LogUtil.d("startForeground","holderType "+id+" taskType "+currentType+" taskCount "+num+" progress "+allNum);
        createManager(context);
        String title=context.getString(R.string.task_noti_title);


        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.syteza.filemanager.from", "Task_Notification");
        intent.putExtra("key_task_task_type",currentType);
        intent.setClassName(context.getApplicationContext(), "com.syteza.filemanager.MainActivity");
        intent.putExtra("task_manager",true);
        int flags=PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flags|=0x04000000;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), TASK_ID, intent, flags);
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext(),CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setTicker(title)
                .setSmallIcon(R.drawable.noti_logo)
                .setOnlyAlertOnce(true)
                .build();
        // For example id 5 gives 115, the same id that showTaskNotification and
        // showTaskEndNotification use for id 5. So their later posts replace this foreground
        // notification's content. The value is returned so callers can refer to it.
        int value =id+TASK_ID;
        context.startForeground(value, notification);
        return value;

    }

    static void stopForeground(Service context,int id, boolean removeNotification) {
        // removeNotification decides whether the foreground notification is also removed or left
        // in place after the service leaves the foreground.
        context.stopForeground(removeNotification);
    }

    public static void showNotification(Context context, Class<?> activityClaxx, int notifyID, String ticker, String title, String message, Bundle extras) {
        createManager(context);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(context,activityClaxx);
        intent.setComponent(componentName);
        // The caller's extras go in first, so the two keys added next overwrite any same-named
        // entries in them.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(START_BY_NOTIFICATION, true);
        intent.putExtra(NOTIFICATION_ID, notifyID);
        // NEW_TASK is needed because the caller may be a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flags=PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flags|=0x04000000;
        }
        // Using notifyID as the request code keeps a separate PendingIntent per notification, so
        // posting one id does not rewrite another id's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notifyID, intent,
                flags);


        Notification notification = new Notification.Builder(context,CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .build();
        // Icon, ticker, light defaults and auto-cancel are written straight into the built
        // Notification fields instead of through the builder.
        notification.icon = R.drawable.noti_logo;
        notification.tickerText = ticker;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting happens on a new background thread, so this method returns before the
        // notification appears. It relies on the manager already cached by createManager at the
        // start of this method.
        new Thread() {
            public void run() {
                try {
                    manager.notify(notifyID, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
