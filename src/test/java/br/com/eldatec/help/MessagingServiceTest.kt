/*
 * Drives push messages end to end and checks what the app shows for them. Before each case a user
 * is logged in and the dashboard is opened, so the device subscribes to its topics. push sends a
 * message through the backend's send endpoint. shown reads the notifications the app posted. Each
 * case then relaunches the dashboard with the notification's content intent, as a tap would, and
 * drains the activities it started to see whether the chat opened.
 */
package br.com.eldatec.help

import android.app.Notification
import android.app.NotificationManager
import br.com.eldatec.backendPost
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.waitUntil
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.messaging.MessagingActivity

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    /** Logged in, the dashboard subscribes this device to the user's and the broadcast topics. */
    @Before
    fun subscribed() {
        logIn()
        launch(DashboardActivity::class.java)
    }

    /** Sends a push as the backend does, once the dashboard's subscription has reached it. */
    private fun push(message: String) = waitUntil {
        // The condition does the sending itself, so each check waitUntil makes is a fresh send.
        // The loop ends on the first send whose reply counts at least one recipient. Earlier sends
        // reached no device.
        Gson().fromJson(backendPost("fb/messaging/send", message), JsonObject::class.java)["recipients"].asInt > 0
    }

    private fun shown(): List<Notification> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun pushShowsANotificationWhoseTapOpensTheChat() {
        // Sent to the logged-in user's own topic. The page entry in the data is what makes the tap
        // open the chat.
        push("""{"topic":"user-u-maria-souza","notification":{"title":"Atendimento","body":"Respondemos sua mensagem."},"data":{"page":"10"}}""")
        waitUntil { shown().isNotEmpty() }
        // single() also fails if more than one notification is up.
        val notification = shown().single()
        assertEquals("Atendimento", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Respondemos sua mensagem.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val tapped = launch(DashboardActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
        // generateSequence stops at the first null from nextStartedActivity. So this drains every
        // activity the relaunched dashboard started, and passes if any of them is the chat screen.
        assertTrue(generateSequence { shadowOf(tapped).nextStartedActivity }.any { it.component?.className == MessagingActivity::class.java.name })
    }

    @Test
    fun aNewPushReplacesTheLastAndWithoutPageItsTapOpensOnlyTheDashboard() {
        push("""{"topic":"user-u-maria-souza","notification":{"title":"Atendimento","body":"Respondemos sua mensagem."},"data":{"page":"10"}}""")
        waitUntil { shown().isNotEmpty() }
        // A data-only push: title and text travel in the data.
        push("""{"topic":"general","data":{"title":"Promoção","body":"Passagens com 20% de desconto."}}""")
        // Waiting on single() with the new title shows that the second push took the first one's
        // place instead of adding a second notification.
        waitUntil { shown().single().extras.getString(Notification.EXTRA_TITLE) == "Promoção" }
        assertEquals("Passagens com 20% de desconto.", shown().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val tapped = launch(DashboardActivity::class.java, shadowOf(shown().single().contentIntent).savedIntent)
        // The data-only push carries no page, so the tap intent reaches the dashboard without that
        // extra.
        assertFalse(tapped.intent.hasExtra("page"))
        assertFalse(generateSequence { shadowOf(tapped).nextStartedActivity }.any { it.component?.className == MessagingActivity::class.java.name })
    }
}
