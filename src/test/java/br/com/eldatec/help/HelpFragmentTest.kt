/*
 * Tests the dashboard's help tab: its FAQ list, the empty state when there are no questions, and
 * the chat that Ask opens for a logged-in user and for a visitor. helpTab opens the dashboard and
 * stores it in dashboard, which ask reads to find the chat activity the tab started, so helpTab
 * must run first. FAQ documents are deleted and written back through backend calls. The chat
 * screen is inspected by walking every view under its window.
 */
package br.com.eldatec.help

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.Backend
import br.com.eldatec.R
import br.com.eldatec.backendPost
import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.waitUntil
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.chat.Chat
import zendesk.messaging.MessagingActivity

@RunWith(RobolectricTestRunner::class)
class HelpFragmentTest {

    @Before
    fun backend() {
        // Only evaluating the property matters; the value is discarded.
        Backend.url
    }

    /**
     * Set by helpTab and read by ask. ask fails as uninitialized if helpTab has not run.
     */
    private lateinit var dashboard: DashboardActivity

    /** The dashboard's help tab, as the bottom bar opens it; returns the tab's view. */
    private fun helpTab(): View {
        dashboard = launch(DashboardActivity::class.java)
        dashboard.selectBottomBarItem(R.id.actionHelp)
        // The tab loads asynchronously, and the presence of the Ask button shows the help
        // fragment's view is in the frame.
        waitUntil { dashboard.supportFragmentManager.findFragmentById(R.id.frame)?.view?.findViewById<View>(R.id.ask) != null }
        return dashboard.supportFragmentManager.findFragmentById(R.id.frame)!!.requireView()
    }

    /** Taps Ask once the visitor is set (the fragment's user observer) and opens the chat screen it starts. */
    private fun ask(help: View): MessagingActivity {
        waitUntil { Chat.INSTANCE.providers()!!.profileProvider().visitorInfo.email != null }
        help.findViewById<Button>(R.id.ask).performClick()
        // Takes started activities one by one until the chat screen appears. When none are left
        // the sequence ends, and the test fails with "the chat did not open".
        val started = generateSequence { shadowOf(dashboard).nextStartedActivity }.firstOrNull { it.component?.className == MessagingActivity::class.java.name }
        return launch(MessagingActivity::class.java, started ?: error("the chat did not open"))
    }

    private fun views(activity: Activity): List<View> {
        // Depth-first: each view is listed before its children, covering every view under the
        // decor view.
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.children?.flatMap { all(it) }?.toList() ?: emptyList())
        return all(activity.window.decorView)
    }

    @Test
    fun helpTabListsTheFaq() {
        val help = helpTab()
        val faq = help.findViewById<RecyclerView>(R.id.recyclerFaq)
        // The list must hold six questions and have laid out at least one row before the first row
        // is read.
        waitUntil { faq.adapter?.itemCount == 6 && faq.childCount > 0 }
        assertEquals("Como compro uma passagem?", faq.getChildAt(0).findViewById<TextView>(R.id.question).text.toString())
        assertTrue(faq.getChildAt(0).findViewById<TextView>(R.id.answer).text.startsWith("Na tela inicial escolha a cidade de origem"))
        assertEquals(View.GONE, help.findViewById<View>(R.id.progress).visibility)
        assertEquals(View.GONE, help.findViewById<View>(R.id.noCity).visibility)
    }

    @Test
    fun withoutQuestionsTheHelpTabShowsTheEmptyState() {
        // An admin removes every question (and puts them back afterwards).
        val docs = Gson().fromJson(backendPost("fb/firestore/query", """{"path":"faq"}"""), JsonObject::class.java)["documents"].asJsonArray.map { it.asJsonObject }
        // docs keeps each question's id and data so the finally block can restore them after the
        // deletes.
        docs.forEach { backendPost("fb/firestore/delete", """{"path":"faq/${it["id"].asString}"}""") }
        try {
            val help = helpTab()
            // With no questions, the tab shows the noCity view and its icon instead of rows.
            waitUntil { help.findViewById<View>(R.id.noCity).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, help.findViewById<View>(R.id.noCityIcon).visibility)
            assertEquals(View.GONE, help.findViewById<View>(R.id.progress).visibility)
            assertEquals(0, help.findViewById<RecyclerView>(R.id.recyclerFaq).childCount)
        } finally {
            // Writes each question back with its previous data, even when an assertion failed.
            docs.forEach { backendPost("fb/firestore/set", """{"path":"faq/${it["id"].asString}","data":${it["data"]}}""") }
        }
    }

    @Test
    fun askOpensTheChatWithTheUserAsVisitor() {
        logIn()
        val chat = ask(helpTab())
        // The visitor line joins the user's name and e-mail with a middle dot.
        assertTrue(views(chat).any { it is TextView && it.text.toString() == "Maria Souza · maria@exemplo.com.br" })
        // Name, e-mail and phone are not asked again: the only field is the message.
        assertEquals(1, views(chat).count { it is EditText })
    }

    @Test
    fun withoutUserTheChatOpensForAVisitor() {
        // The local store is one per process: empty it, as a log-out does.
        Thread { AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }.apply { start(); join() }
        // With the tables cleared there is no user, so the chat falls back to the visitor name
        // "Visitante".
        val chat = ask(helpTab())
        assertTrue(views(chat).any { it is TextView && it.text.toString() == "Visitante" })
        // Name, e-mail and phone are asked before the message.
        assertEquals(4, views(chat).count { it is EditText })
    }
}
