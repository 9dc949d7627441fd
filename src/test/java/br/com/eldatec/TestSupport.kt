package br.com.eldatec

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.children
import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.login.presentation.view.LoginActivity
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (the stand-ins answer on background threads). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Runs the main looper a frame ([frame] ms of its clock) at a time, so posted and delayed work is drawn, until [done] holds. */
fun waitDrawn(frame: Long = 20, done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame)); done() }

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Launches [activity] as its caller would, with [intent]'s extras, and lets it settle. */
fun <T : Activity> launch(activity: Class<T>, intent: Intent = Intent()): T {
    intent.setClassName(RuntimeEnvironment.getApplication(), activity.name)
    val started = Robolectric.buildActivity(activity, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return started
}

/** Room's database is one per JVM (AppDatabase.INSTANCE): drops what earlier tests kept there. */
fun clearDatabase() = thread { AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }.join()

/** Logs in through LoginActivity as a user does: e-mail, password, terms, access. */
fun logIn(email: String = "maria@exemplo.com.br", password: String = "senha123", extras: Intent = Intent()): LoginActivity {
    Backend.url
    val login = launch(LoginActivity::class.java, extras)
    clearDatabase()
    login.findViewById<TextInputLayout>(R.id.email).editText!!.setText(email)
    login.findViewById<TextInputLayout>(R.id.pass).editText!!.setText(password)
    login.findViewById<CheckBox>(R.id.checkTerms).isChecked = true
    login.findViewById<Button>(R.id.access).performClick()
    // On until the next screen starts and the user is kept locally (screens read it from Room).
    waitUntil { shadowOf(login).peekNextStartedActivity() != null && runBlocking { login.repository.getUser() }.isNotEmpty() }
    assertTrue(SharedPref(login).getString("TOKEN")!!.isNotEmpty())
    return login
}

/**
 * The text of the Snackbar [activity] shows last (null when none), watched for 1 s of the looper's clock; then lets
 * it time out, so that the next one shows at once (one queued behind another is only weakly held and may be
 * garbage-collected before its turn).
 */
fun snackbar(activity: Activity): String? {
    fun texts(view: View): List<String> = if (view is ViewGroup) view.children.flatMap { texts(it) }.toList()
        else listOfNotNull((view as? TextView)?.takeIf { it.id == com.google.android.material.R.id.snackbar_text }?.text?.toString())
    var last: String? = null
    repeat(25) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        texts(activity.window.decorView).lastOrNull()?.let { last = it }
    }
    repeat(100) {
        if (texts(activity.window.decorView).isEmpty()) return last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
    return last
}

/** POSTs [json] to the backend stand-in's [path] (as its other side does: an admin, the push sender) and returns the answer. */
fun backendPost(path: String, json: String, token: String? = null): String {
    val connection = java.net.URL(Backend.url + path).openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    token?.let { connection.setRequestProperty("Authorization", it) }
    connection.doOutput = true
    connection.outputStream.use { it.write(json.toByteArray()) }
    return connection.inputStream.bufferedReader().use { it.readText() }
}

/** Signs up a fresh e-mail account (password "senha123") with its app user; returns the e-mail and its ID token. */
fun newAccount(cellphone: String = "(11)91234-5678"): Pair<String, String> {
    val email = "cliente${System.nanoTime()}@exemplo.com.br"
    val answer = backendPost("fb/auth/signUp", """{"email": "$email", "password": "senha123"}""")
    val token = com.google.gson.Gson().fromJson(answer, Map::class.java)["idToken"] as String
    backendPost("users", """{"userName": "$email", "name": "Cliente Teste", "type": 2, "cellphone": "$cellphone"}""", token)
    return email to token
}
