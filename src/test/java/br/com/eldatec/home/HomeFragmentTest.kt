/*
 * Checks the dashboard's home tab against the backend. The tab shows the next trip card, the alert
 * dialog, the sales list and banners, and it holds the city and date pickers and the search
 * button. Before each case Firebase is signed out, the Room singleton is dropped and the terms are
 * marked as seen, so every case starts logged out with an empty local history. Helpers act as a
 * user would. openFind and pick go through FindActivity and hand its result back by hand. pickDate
 * drives the date dialog. query reads backend documents and db reads Room. Expected values for
 * data that other cases change are derived from query instead of being fixed.
 */
package br.com.eldatec.home

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.Backend
import br.com.eldatec.R
import br.com.eldatec.backendPost
import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.home.presentation.view.FindActivity
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.search.presentation.view.SearchActivity
import br.com.eldatec.snackbar
import br.com.eldatec.trips.presentation.view.BookingsFragment
import br.com.eldatec.trips.presentation.view.TicketActivity
import br.com.eldatec.waitUntil
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * The full city list the picker shows with no history, in the order it shows it. Comparisons
     * below are on lists, so the order matters.
     */
    private val cities = listOf("Belo Horizonte, MG", "Campinas, SP", "Curitiba, PR", "Florianópolis, SC", "Joinville, SC",
        "Londrina, PR", "Ribeirão Preto, SP", "Rio de Janeiro, RJ", "São José dos Campos, SP", "São Paulo, SP")

    @Before
    fun loggedOut() {
        // The value is discarded; the line is there only for whatever reading Backend.url sets up.
        Backend.url
        FirebaseAuth.getInstance().signOut()
        // Room's database is a process-wide singleton: a fresh one, so no user or history of an earlier test is read.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Preset so every case starts with the terms already seen.
        SharedPref(RuntimeEnvironment.getApplication()).put("sawTerms", true)
    }

    private fun home() = launch(DashboardActivity::class.java)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The rows a recycler shows, laid out tall enough for all of them. */
    private fun rows(recycler: RecyclerView): List<View> {
        // Robolectric does no layout here on its own. Measuring 1080 wide and up to 8000 tall lets
        // every row of a ten-city list be laid out, and only rows that are laid out become
        // children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun shown(find: FindActivity) = rows(find.findViewById(R.id.recycler)).map { it.findViewById<TextView>(R.id.city).text.toString() }

    /** Taps a city field of the home tab and opens FindActivity with the intent it sends. */
    private fun openFind(home: DashboardActivity, field: Int): Pair<Intent, FindActivity> {
        home.findViewById<View>(field).performClick()
        // The field starts FindActivity for a result. Robolectric also queues that start among the
        // plain started activities, so asserting equality here takes it off that queue and later
        // nextStartedActivity checks don't see it.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(started.intent, shadowOf(home).nextStartedActivity)
        // The intent is returned as well, because receiveResult matches the answer to the request
        // by that intent.
        return started.intent to launch(FindActivity::class.java, started.intent)
    }

    /** Picks a city as a user does: types, taps the one row found; the result goes back to the home tab. */
    private fun pick(home: DashboardActivity, field: Int, typed: String, city: String) {
        val (intent, find) = openFind(home, field)
        find.findViewById<EditText>(R.id.search).setText(typed)
        // Typing filters the list, so the wait ends once exactly the one expected city is left.
        waitUntil { shown(find) == listOf(city) }
        rows(find.findViewById(R.id.recycler))[0].performClick()
        // Tapping a row must close the picker.
        assertTrue(find.isFinishing)
        // Robolectric does not carry results between activities, so the picker's result code and
        // intent are handed to the home tab here.
        shadowOf(home).receiveResult(intent, shadowOf(find).resultCode, shadowOf(find).resultIntent)
        assertEquals(city, text(home, field))
    }

    private fun pickDate(home: DashboardActivity, field: Int, day: LocalDate): DatePickerDialog {
        home.findViewById<View>(field).performClick()
        // The dialog only shows once the main looper has run the click's work.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at zero, so a day with monthValue 3 is set as month 2.
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idled again so the positive button's listener has filled the field before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * Same two-digit day, month and year form the home fields display.
     */
    private fun ddMMyy(day: LocalDate) = day.format(DateTimeFormatter.ofPattern("dd/MM/yy"))

    /**
     * An empty filter matches every document at path. Each result is reduced to its data object.
     */
    private fun query(path: String, filter: String = "") =
        JSONObject(backendPost("fb/firestore/query", """{"path":"$path","filters":[$filter]}""")).getJSONArray("documents")
            .let { docs -> (0 until docs.length()).map { docs.getJSONObject(it).getJSONObject("data") } }

    @Test
    fun homeTabLoadsNextTripAlertSalesAndBanners() {
        // Sets a road alert in the shared settings. The finally block clears it even when an
        // assertion fails, so later cases see no alert dialog.
        backendPost("fb/firestore/update", """{"path":"settings/1","data":{"alert":"Rodovia interditada"}}""")
        try {
            logIn()
            // The local user is stored again under a stale name. The wait below then shows the
            // home tab refreshes the user from the backend.
            db { it.userDao().insert(it.userDao().getAll().single().apply { name = "Desatualizada" }) }
            val home = home()
            waitUntil { home.findViewById<View>(R.id.nextCard).visibility == View.VISIBLE && rows(home.findViewById(R.id.sales)).isNotEmpty() }

            // The alert is shown as an AlertDialog's message; the last one shown is taken.
            assertEquals("Rodovia interditada", shadowOf(ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()).message)
            // Both values are written by the home tab once it has loaded the backend settings.
            waitUntil { SharedPref(home).getInt("androidVersion") == 1 && db { it.settingsDao().getAll() }.isNotEmpty() }
            waitUntil { db { it.userDao().getAll().single().name } == "Maria Souza" }

            // Maria's soonest open booking still ahead (other tests may book for her).
            val next = query("bookings", """{"field":"uidFirebase","op":"==","value":"u-maria-souza"}""")
                .filter { it.getJSONObject("trip").getLong("etd") > System.currentTimeMillis() && it.getInt("statusId") !in listOf(4, 5, 7) }
                .minByOrNull { it.getJSONObject("trip").getLong("etd") }!!
            assertEquals(next.getJSONObject("trip").getJSONObject("arrival").getJSONObject("city").getString("name"), text(home, R.id.nextTitle))
            // The subtitle is the departure time as a weekday followed by a day-and-month date.
            assertEquals(DateHelper.format(next.getJSONObject("trip").getLong("etd"), "EEEE', 'dd' de 'MMM"), text(home, R.id.nextSubTitle))
            home.findViewById<Button>(R.id.ticket).performClick()
            val ticket = shadowOf(home).nextStartedActivity
            assertEquals(TicketActivity::class.java.name, ticket.component?.className)
            // The ticket button opens TicketActivity for that booking's code.
            assertEquals(next.getString("bookingCode"), ticket.getStringExtra("code"))

            val row = rows(home.findViewById(R.id.sales)).first()
            assertTrue(row.findViewById<TextView>(R.id.departure).text.matches(Regex("Saindo de .+ para")))
            // Prices read as R$, digits, a comma and two decimals.
            assertTrue(row.findViewById<TextView>(R.id.price).text.matches(Regex("R\\$ \\d+,\\d\\d")))
            row.findViewById<Button>(R.id.buy).performClick()
            val search = shadowOf(home).nextStartedActivity
            assertEquals(SearchActivity::class.java.name, search.component?.className)
            // Buying a sale starts a search with both city ids set and a two-digit-part departure
            // date.
            assertTrue(search.getLongExtra("departureId", 0) > 0 && search.getLongExtra("arrivalId", 0) > 0)
            assertTrue(search.getStringExtra("dateInitial")!!.matches(Regex("\\d\\d/\\d\\d/\\d\\d")))

            // Picasso hands decoded images over in batches after a delay, so the clock has to move.
            val banner = home.findViewById<View>(R.id.imageSlider).findViewById<ImageView>(R.id.iv_auto_image_slider)
            // Each check moves the main looper's clock 250 ms before looking for the drawable.
            waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); banner.drawable != null }

            home.findViewById<Button>(R.id.viewAll).performClick()
            // View all replaces the home tab with the bookings list in the same frame.
            waitUntil { home.supportFragmentManager.findFragmentById(R.id.frame) is BookingsFragment }
        } finally {
            backendPost("fb/firestore/update", """{"path":"settings/1","data":{"alert":""}}""")
        }
    }

    @Test
    fun salesFollowTheLatestSearchElseTheGeneralList() {
        // Waits for the sales list and returns the set of its departure texts, so the row order
        // plays no part.
        fun departures(home: DashboardActivity): Set<String> {
            waitUntil { rows(home.findViewById(R.id.sales)).isNotEmpty() }
            return rows(home.findViewById(R.id.sales)).map { it.findViewById<TextView>(R.id.departure).text.toString() }.toSet()
        }
        // Logged out, the general list holds at least these two departures.
        assertTrue(departures(home()).containsAll(listOf("Saindo de São Paulo para", "Saindo de Curitiba para")))

        // Adds a recent search for the second user leaving from the city with id 4. After that
        // user logs in, only sales from that city are listed.
        backendPost("fb/firestore/add", """{"path":"users/u-joao-lima/recent","data":{"departureCity":{"id":4,"name":"Curitiba","uf":"PR"},
            "arrivalCity":{"id":5,"name":"Florianópolis","uf":"SC"},"dateDepart":${System.currentTimeMillis()},"createAt":${System.currentTimeMillis()}}}""")
        logIn("joao@exemplo.com.br", "senha456")
        assertEquals(setOf("Saindo de Curitiba para"), departures(home()))
    }

    @Test
    fun cityPickerListsHistoryFirstAndReturnsThePickedCity() {
        val home = home()
        val (_, find) = openFind(home, R.id.departure)
        assertEquals("De onde você vai sair?", text(find, R.id.findTitle))
        // With no history, the arrival picker still lists all ten cities.
        waitUntil { shown(find) == cities }
        pick(home, R.id.departure, "curi", "Curitiba, PR")

        // The picked city is kept in the local history under its name alone, without the state.
        waitUntil { db { it.cityDao().getAll().map { city -> city.name } } == listOf("Curitiba") }
        val (_, again) = openFind(home, R.id.arrival)
        assertEquals("Para onde você vai?", text(again, R.id.findTitle))
        // The history city is moved to the top and the rest keep their usual order.
        waitUntil { shown(again) == listOf("Curitiba, PR") + (cities - "Curitiba, PR") }
        val flags = rows(again.findViewById(R.id.recycler)).map { it.findViewById<View>(R.id.fromHistory).visibility }
        // Only the history row shows its marker.
        assertEquals(listOf(View.VISIBLE) + List(9) { View.GONE }, flags)
    }

    /** Reads the app's Room database off the main thread, as Room requires. */
    private fun <T> db(read: (AppDatabase) -> T): T {
        var result: T? = null
        // The read runs on a new thread and join waits for it. result!! then fails for a read that
        // yields null.
        Thread { result = read(AppDatabase.getDatabase(RuntimeEnvironment.getApplication())) }.apply { start() }.join()
        return result!!
    }

    @Test
    fun citySearchShowsNoCityForUnknownAndUnavailableCities() {
        val (_, find) = openFind(home(), R.id.departure)
        val search = find.findViewById<EditText>(R.id.search)
        // Both texts must give no rows and show the no-city view.
        for (typed in listOf("xyz", "foz")) {
            search.setText(typed)
            waitUntil { find.findViewById<View>(R.id.noCity).visibility == View.VISIBLE }
            assertEquals(emptyList<String>(), shown(find))
            search.setText("")
            // Clearing the text hides the view at once, with no wait, and the full list then comes
            // back.
            assertEquals(View.GONE, find.findViewById<View>(R.id.noCity).visibility)
            waitUntil { shown(find) == cities }
        }

        // Once the text changes, the earlier search no longer answers, even when its cities change.
        search.setText("curi")
        waitUntil { shown(find) == listOf("Curitiba, PR") }
        search.setText("sao paulo")
        waitUntil { shown(find) == listOf("São Paulo, SP") }
        // Changes the city with id 4, the one the abandoned search for curi matched. If that
        // search still answered, its list would come back.
        backendPost("fb/firestore/update", """{"path":"cities/4","data":{"updatedAt":1}}""")
        val end = System.currentTimeMillis() + 1500
        // Waits 1.5 s of real time so a late answer would have time to arrive.
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(listOf("São Paulo, SP"), shown(find))
    }

    @Test
    fun swapsDepartureAndArrivalOnceBothArePicked() {
        val home = home()
        pick(home, R.id.departure, "sao paulo", "São Paulo, SP")
        home.findViewById<View>(R.id.changing).performClick()
        // With only a departure picked, the swap does nothing.
        assertEquals("São Paulo, SP" to "", text(home, R.id.departure) to text(home, R.id.arrival))

        pick(home, R.id.arrival, "curi", "Curitiba, PR")
        home.findViewById<View>(R.id.changing).performClick()
        assertEquals("Curitiba, PR" to "São Paulo, SP", text(home, R.id.departure) to text(home, R.id.arrival))
        pickDate(home, R.id.initial, LocalDate.now().plusDays(2))
        home.findViewById<Button>(R.id.search).performClick()
        val search = shadowOf(home).nextStartedActivity
        // The ids go with the swapped cities: id 4 for the departure and 1 for the arrival.
        assertEquals(4L to 1L, search.getLongExtra("departureId", 0) to search.getLongExtra("arrivalId", 0))
    }

    @Test
    fun datePickersRefusePastDaysAndKeepTheReturnAfterTheDeparture() {
        val home = home()
        val going = LocalDate.now().plusDays(3)
        val initial = pickDate(home, R.id.initial, going)
        // The departure picker's earliest day is set to the current moment, at most a minute
        // before the check.
        assertTrue(System.currentTimeMillis() - initial.datePicker.minDate in 0..60_000)
        assertEquals(ddMMyy(going), text(home, R.id.initial))

        val back = pickDate(home, R.id.end, going.plusDays(4))
        // The return picker starts one day (86,400,000 ms) after the chosen departure day.
        assertEquals(DateHelper.formatToLong(ddMMyy(going), "dd/MM/yy") + 86_400_000, back.datePicker.minDate)
        assertEquals(ddMMyy(going.plusDays(4)), text(home, R.id.end))

        pickDate(home, R.id.initial, going.plusDays(1))
        // Choosing a new departure clears the return, even though the new day is still before it.
        assertEquals(ddMMyy(going.plusDays(1)) to "", text(home, R.id.initial) to text(home, R.id.end))
    }

    @Test
    fun searchKeepsTheRecentSearchAndOpensTheResults() {
        logIn("joao@exemplo.com.br", "senha456")
        val home = home()
        pick(home, R.id.departure, "campinas", "Campinas, SP")
        pick(home, R.id.arrival, "sao paulo", "São Paulo, SP")
        val going = LocalDate.now().plusDays(6)
        pickDate(home, R.id.initial, going)
        pickDate(home, R.id.end, going.plusDays(2))
        // Taken before the click, so the recent search it writes can be told apart from older
        // ones.
        val before = System.currentTimeMillis()
        home.findViewById<Button>(R.id.search).performClick()

        val search = shadowOf(home).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        assertEquals(listOf(2L, 1L), listOf(search.getLongExtra("departureId", 0), search.getLongExtra("arrivalId", 0)))
        // The city extras hold names without the state, and the date extras use the dd/MM/yy form.
        assertEquals(listOf("Campinas", "São Paulo", ddMMyy(going), ddMMyy(going.plusDays(2))),
            listOf("departure", "arrival", "dateInitial", "dateFinal").map { search.getStringExtra(it) })
        // The recent search reaches the backend after the screen has opened, so the check has to
        // wait for it.
        waitUntil { query("users/u-joao-lima/recent").any { it.getLong("createAt") >= before } }
        val recent = query("users/u-joao-lima/recent").maxByOrNull { it.getLong("createAt") }!!
        // dateDepart is stored as the departure field's text turned into milliseconds.
        assertEquals(listOf("Campinas", "São Paulo", DateHelper.formatToLong(ddMMyy(going), "dd/MM/yy")),
            listOf(recent.getJSONObject("departureCity").getString("name"), recent.getJSONObject("arrivalCity").getString("name"), recent.getLong("dateDepart")))
    }

    @Test
    fun searchRefusesOfflineMissingCitiesAndMissingDate() {
        val home = home()
        val connectivity = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // A null active network makes the device look offline. The earlier one is put back right
        // after the check.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        home.findViewById<Button>(R.id.search).performClick()
        assertEquals("Sem conexão com a internet", snackbar(home))
        shadowOf(connectivity).setActiveNetworkInfo(online)

        // The checks come in this order: departure date first, then origin city, then destination
        // city. Each one is met before the next is shown.
        home.findViewById<Button>(R.id.search).performClick()
        assertEquals("Escolha a data de ida", snackbar(home))
        pickDate(home, R.id.initial, LocalDate.now().plusDays(1))
        home.findViewById<Button>(R.id.search).performClick()
        assertEquals("Escolha a cidade de origem", snackbar(home))
        pick(home, R.id.departure, "curi", "Curitiba, PR")
        home.findViewById<Button>(R.id.search).performClick()
        assertEquals("Escolha a cidade de destino", snackbar(home))
        // None of the refused searches started an activity.
        assertNull(shadowOf(home).nextStartedActivity)

        // Without a signed-in user the search is kept apart from any user.
        pick(home, R.id.arrival, "londr", "Londrina, PR")
        val before = System.currentTimeMillis()
        home.findViewById<Button>(R.id.search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        // This search is written to the top-level recent collection, not under a user.
        waitUntil { query("recent").any { it.getLong("createAt") >= before && it.getJSONObject("arrivalCity").getString("name") == "Londrina" } }
    }
}
