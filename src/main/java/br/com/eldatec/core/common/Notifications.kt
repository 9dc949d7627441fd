/*
 * Posts a high-importance notification with a title, an expandable message and a tap action, built
 * on the "fourbus" channel. On Android O and later the channel is registered before the builder is
 * given the same channel id.
 */
package br.com.eldatec.core.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import br.com.eldatec.R
import org.jetbrains.anko.notificationManager

object Notifications {

    fun notifier(
        context: Context,
        title: String,
        msg: String,
        contentPendingIntent: PendingIntent
    ) {
        val id = "fourbus"
        // Registering a channel that already exists with the same values does nothing, so doing it
        // on every call is harmless.
        val notificationManager =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    id,
                    id,
                    NotificationManager.IMPORTANCE_HIGH
                )
                val notificationManager: NotificationManager = context.notificationManager
                notificationManager.createNotificationChannel(notificationChannel)
                notificationManager
            } else {
                context.notificationManager
            }
        // Auto-cancel removes the notification once it is tapped, and BigTextStyle lets a long
        // message expand past one line.
        val notificationBuilder = NotificationCompat.Builder(context, id)
            .setSmallIcon(R.drawable.fourbusnnotification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_round
                )
            )
            .setContentTitle(title)
            .setContentText(msg)
            .setChannelId(id)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setWhen(System.currentTimeMillis())
            .setContentIntent(contentPendingIntent)
        // Id 111 is constant, so each new notification replaces any earlier one still shown
        // instead of stacking.
        notificationManager.notify(
            111,
            notificationBuilder.build()
        )
    }
}
