package br.com.eldatec.core.common

import android.app.PendingIntent
import android.content.Intent
import br.com.eldatec.core.presentation.DashboardActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the pushes of the topics DashboardActivity subscribes (user-<uid>, android_updates,
 * general) and shows each through Notifications.notifier. Title and text come from the
 * notification part, else from the data. A tap opens DashboardActivity with the data's "page"
 * (10 opens the chat).
 */
class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"].orEmpty()
        val body = message.notification?.body ?: message.data["body"].orEmpty()
        val intent = Intent(this, DashboardActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        message.data["page"]?.toIntOrNull()?.let { intent.putExtra("page", it) }
        // Each notification replaces the one before it, and so does its intent (with its own extras).
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        Notifications.notifier(this, title, body, pendingIntent)
    }
}
