/*
 * Posts a high-importance notification that, when tapped, opens the external AI file service's
 * permission activity. Each call registers the channel again, builds an implicit intent restricted
 * to that service's package and wraps it in a PendingIntent. It then posts the notification under
 * a fixed id, so a later call replaces the notification already shown.
 */
package com.syteza.filemanager.aiFileService

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.syteza.filemanager.R

/**
 *   公共空间权限消息弹窗
 */
object PermissionNotifier {
    fun showPermissionNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "ai_file_permission_notification"
        // Registering a channel whose id already exists does not reset the user's settings for
        // that channel.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId,
                context.getString(R.string.ai_file_permission_notification_name),
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        val pendingIntent = Intent().apply {
            setAction("com.lenovo.aifileservice.NecessaryPermissionActivity")
            setPackage("com.lenovo.aifileservice")
        }.let {
            PendingIntent.getActivity(
                context,
                0,
                it,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }


        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(context.getString(R.string.ai_file_permission_notification_text_detail))
            .setContentText(context.getString(R.string.ai_file_permission_notification_text))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.mirror_icon_logo)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        val notificationManagerCompat = NotificationManagerCompat.from(context)

        try {
            // Without the POST_NOTIFICATIONS grant, the method returns without posting anything or
            // reporting it.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // With the fixed id 100, repeated calls replace the visible notification rather than
            // stacking new ones.
            notificationManagerCompat.notify(100, builder.build())
        } catch (e: Throwable) {
        }
    }
}
