package br.com.eldatec.trips

import android.app.Activity
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.*
import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.presentation.DashboardActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.*
import java.time.*
import java.time.temporal.ChronoUnit
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment

// State set up over the backend stand-in's routes, as the app's other screens would.
private fun call(path: String, body: String, token: String) = JsonParser().parse(backendPost(path, body, token)).asJsonObject

/** Books a passenger on the first bus of [schedule] (1 to Curitiba, 3 to Campinas, 51 a partner's) in [days]; the code. */
fun book(token: String, days: Long, schedule: Int = 1, pix: Boolean = false): String {
    val passenger = call("passengers", """{"name":"Ana Teste","idType":"RG","idNumber":"123456","birthdate":631152000000}""", token)
    val day = ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 1), LocalDate.now(ZoneOffset.ofHours(-3))) + days
    val booking = call("bookings", """{"bookingDataRequest":{"departTripId":${schedule * 1_000_000L + day * 10},"returnTripId":0,
        "passengers":[${passenger["id"]}],"coupon":"","bookingSeats":[]},"paymentData":{"installments":1,
        "cardPaymentData":"ANA TESTE:4111111111111111:12:2035:123","paymentType":"${if (pix) "pix" else "normal"}"}}""", token)
    return booking["booking"].asJsonObject["bookingSegments"].asJsonArray[0].asJsonObject["bookingCode"].asString
}

/** Room's database is a process-wide singleton: a new one per test, without an earlier test's user. */
fun freshDatabase() {
    Backend.url
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Logs in, opens the dashboard (its home tab stores the user and settings), runs [beforeTab] and taps the trips tab. */
fun openTrips(email: String = "maria@exemplo.com.br", beforeTab: () -> Unit = {}): DashboardActivity {
    logIn(email)
    val dashboard = launch(DashboardActivity::class.java)
    val database = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
    waitUntil {
        var stored = false
        thread { stored = database.userDao().getAll().any { it.userName == email } && database.settingsDao().getAll().isNotEmpty() }.join()
        stored
    }
    beforeTab()
    dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.actionTrips
    waitUntil { dashboard.findViewById<View>(R.id.tabs) != null }
    return dashboard
}

inline fun <reified T : Fragment> page(dashboard: DashboardActivity, index: Int): View {
    dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(index)!!.select()
    val pages = dashboard.supportFragmentManager.findFragmentById(R.id.frame)!!.childFragmentManager
    waitUntil { pages.fragments.any { it is T && it.view != null } }
    return pages.fragments.first { it is T }.requireView()
}

/** waitUntil, letting frames pass: views get drawn (Picasso's fit() waits for that), animations run. */
fun rows(recycler: RecyclerView): List<View> {
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
    recycler.layout(0, 0, 1080, recycler.measuredHeight)
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
}

fun texts(view: View, id: Int = View.NO_ID): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
    view is TextView && (id == View.NO_ID || view.id == id) -> listOf(view.text.toString())
    else -> emptyList()
}

fun snackbar(activity: Activity) = texts(activity.window.decorView, com.google.android.material.R.id.snackbar_text).lastOrNull()
