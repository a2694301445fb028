/*
 * Builds and posts a system notification for a pushed message whose JSON body was stored earlier
 * in the "upsSdk" shared preferences under its message id. showNotification reads that body and
 * turns its strategy.reminder value into a notification channel with matching sound, vibration and
 * light settings. It then builds a notification whose click and dismiss actions start a service in
 * the same package, carrying the message id and the notification id. A static counter shared by
 * all instances supplies both the notification id and the request codes of the two pending
 * intents.
 */
package ups.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    private Context context;
    /**
     * Shared by every instance; it starts at 1 and only grows, and each showNotification call that
     * gets past channel creation takes three consecutive values from it.
     */
    private static int notificationIdCounter = 1;
    private  Notification lastNotification;
    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Post-increment returns the current value and then advances the counter, so the first call
     * yields 1 and the next yields 2.
     */
    public static int nextNotificationId() {
        return notificationIdCounter++;
    }

    /**
     * Defaults to 1 when the body has no strategy object or the strategy has no reminder key; a
     * reminder that is present but not an int makes getInt throw, and showNotification catches
     * that.
     */
    private int readReminderType(JSONObject jobj) throws JSONException {
        int type = 1;
        if (jobj.has("strategy")) {
            JSONObject strategy = jobj.getJSONObject("strategy");
            if(strategy.has("reminder")) {
                type = strategy.getInt("reminder");
            }
        }
        return type;
    }

    /**
     * 展示通知
     */
    public int showNotification(String messageId, String title, String content) {
        int notificationId = -1;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences sp = context.getSharedPreferences("upsSdk", Context.MODE_PRIVATE);
        // Without a stored body nothing is shown and the method returns -1.
        String bodyJson = sp.getString(messageId, null);
        if (bodyJson != null)   {
            try {
                JSONObject jobj = new JSONObject(bodyJson);
                int type = readReminderType(jobj);
                boolean isRing = false, isVibrate = false, isLight = false;
                // Reminder 3 selects sound, 2 vibration, 1 light and 0 the mute channel; any other
                // value keeps the sound channel id but leaves all three flags false, so that
                // channel is created with no sound, vibration or lights.
                String channelId = "sound_notice_id";
                if (type == 3) {
                    channelId = "sound_notice_id";
                    isRing = true;
                } else if (type == 2) {
                    channelId = "vibration_notice_id";
                    isVibrate = true;
                } else if (type == 1) {
                    channelId = "light_notice_id";
                    isLight = true;
                } else if (type == 0) {
                    channelId = "mute_notice_id";
                }

                NotificationChannel channel = new NotificationChannel(channelId,
                        "lenovo_channel",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("channel_des");
                channel.enableLights(isLight);
                channel.enableVibration(isVibrate);

                if (isRing) {
                    channel.setSound(
                            Settings.System.DEFAULT_NOTIFICATION_URI,
                            Notification.AUDIO_ATTRIBUTES_DEFAULT);
                } else {
                    channel.setSound(null, null);
                }

                if (!isVibrate) {
                    channel.setVibrationPattern(new long[0]);
                }

                if (isLight) {
                    int color = 0xff00ff00;
                    channel.setLightColor(color);
                }

                manager.createNotificationChannel(channel);

                // Three counter values are taken per notification: with the counter at 1, the
                // notification gets id 1, the delete intent request code 2 and the click intent
                // request code 3, leaving 4 for the next call. Distinct request codes keep each
                // notification's intents apart, so FLAG_UPDATE_CURRENT does not overwrite the
                // extras of an earlier notification's intent with the same action and class.
                notificationId = NotificationHelper.nextNotificationId();
                String packageName = context.getPackageName();
                Intent delIntent = new Intent("com.lenovo.upssdk.CLEAR_NOTIFY");
                delIntent.setClassName(packageName, "com.lenovo.upspushsdk.impl.UpsSdkService");
                delIntent.putExtra("messageId", messageId);
                delIntent.putExtra("notifyId", notificationId);
                PendingIntent del = PendingIntent.getService(context, NotificationHelper.nextNotificationId(), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                //通知栏点击时调用的PendingIntent
                Intent clickIntent = new Intent("com.lenovo.upssdk.CLICK_NOTIFY");
                clickIntent.setClassName(packageName, "com.lenovo.upspushsdk.impl.UpsSdkService");
                clickIntent.putExtra("messageId", messageId);
                clickIntent.putExtra("notifyId", notificationId);
                PendingIntent click = PendingIntent.getService(context, NotificationHelper.nextNotificationId(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder nbuilder = new Notification.Builder(context);
                nbuilder.setContentTitle(title);
                nbuilder.setContentText(content);
                nbuilder.setContentIntent(click);
                // The icon name comes from SdkUtils under the key app_icon and is then resolved as
                // a drawable resource id.
                String iconName = SdkUtils.getStringValue(context, "app_icon");
                nbuilder.setSmallIcon(SdkUtils.getResourceId(context, "drawable", iconName));
                nbuilder.setDeleteIntent(del);
                nbuilder.setPriority(Notification.PRIORITY_DEFAULT);
                // The builder's sound and vibrate settings mirror the channel, muting whichever
                // feature the reminder type did not select.
                if (!isRing) {
                    nbuilder.setSound(null);
                }
                if(!isVibrate) {
                    nbuilder.setVibrate(new long[]{0});
                }
                nbuilder.setChannelId(channelId);

                // The defaults and flags bits are set on the built object, after build(), so they
                // add to what the builder produced; the light case also sets FLAG_SHOW_LIGHTS.
                lastNotification = nbuilder.build();
                if (isRing) {
                    lastNotification.defaults |= Notification.DEFAULT_SOUND;
                }
                if (isVibrate) {
                    lastNotification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (isLight) {
                    lastNotification.defaults |= Notification.DEFAULT_LIGHTS;
                    lastNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                }
                lastNotification.deleteIntent = del;
                manager.notify(notificationId, lastNotification);
            } catch (Exception e) {
                // Any exception, from JSON parsing through posting, is only printed; the return
                // value is -1 if it came before an id was taken and that id otherwise.
                e.printStackTrace();
            }
        }
        return notificationId;
    }
}
