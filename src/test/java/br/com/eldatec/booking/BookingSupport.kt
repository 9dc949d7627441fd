package br.com.eldatec.booking

import android.app.Activity
import android.content.Intent
import android.view.View
import br.com.eldatec.Backend
import br.com.eldatec.backendPost
import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.newAccount
import br.com.eldatec.search.presentation.view.BookingActivity
import br.com.eldatec.waitUntil
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val gson = Gson()

fun repository() = Repository(AppDatabase.getDatabase(RuntimeEnvironment.getApplication()))

/** Logs in and opens the dashboard, whose home keeps the settings locally as before any booking. */
fun signedIn(email: String = "maria@exemplo.com.br", password: String = "senha123") {
    // The Room database is one per process: drop the user a former test left there.
    runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }
    logIn(email, password)
    launch(DashboardActivity::class.java)
    waitUntil { runBlocking { repository().getSettings() }.isNotEmpty() }
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
}

/** A new account (password "senha123") with one passenger, on its first trip; answers its e-mail and ID token. */
fun newCustomer(): Pair<String, String> {
    val (email, token) = newAccount()
    backendPost("passengers", """{"name": "Ana Teste", "idType": "RG", "idNumber": "11.222.333-4", "idIssuer": "SSP/SP",
        "cpf": "", "birthdate": 694310400000, "cellphone": ""}""", token)
    return email to token
}

fun token() = SharedPref(RuntimeEnvironment.getApplication()).getString("TOKEN")!!

/** GETs [path] from the backend stand-in with the app's token. */
fun backendGet(path: String, token: String = token()): String {
    val connection = URL(Backend.url + path).openConnection() as HttpURLConnection
    connection.setRequestProperty("Authorization", token)
    return connection.inputStream.bufferedReader().use { it.readText() }
}

fun trip(id: Long): JsonObject = gson.fromJson(backendGet("trips/$id"), JsonObject::class.java)

/** A trip id as the backend makes them: schedule, day since 2020-01-01 (Brasília) and departure slot. */
fun tripId(schedule: Int, inDays: Long, slot: Int = 0) = schedule * 1_000_000L +
    ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 1), LocalDate.now(ZoneOffset.ofHours(-3)).plusDays(inDays)) * 10 + slot

private fun freeSeats(trip: Long) = gson.fromJson(backendGet("trips/$trip/seats?decker=1"), Array<JsonObject>::class.java)
    .filter { !it["busy"].asBoolean }.map { it["number"].asInt }

/** The intent SeatActivity sends: the user's first [count] passengers, each with a free lower-deck seat per leg. */
fun bookingIntent(going: Long, back: Long = 0, count: Int = 1): Intent {
    val people = gson.fromJson(backendGet("passengers"), Array<Passenger>::class.java).take(count)
    val goingSeats = freeSeats(going)
    val backSeats = if (back == 0L) listOf() else freeSeats(back)
    val selected = ArrayList(people.mapIndexed { i, p ->
        PassengerSelected(p, seatNumberDepart = goingSeats[i], deckerDepart = 1,
            seatNumberReturn = backSeats.getOrElse(i) { 0 }, deckerReturn = if (back == 0L) 0 else 1)
    })
    return Intent().putParcelableArrayListExtra(BookingActivity.SELECTED_ITEMS, selected)
        .putExtra("tripGoingId", going).putExtra("tripReturnId", back)
}

/** A booking made straight on the backend for the first passenger (card or PIX); answers the BookingResponse. */
fun bookOnBackend(going: Long, pix: Boolean = false, token: String = token()): JsonObject {
    val passenger = gson.fromJson(backendGet("passengers", token), Array<Passenger>::class.java)[0].id
    val request = """{"bookingDataRequest": {"departTripId": $going, "passengers": [$passenger], "coupon": ""},
        "paymentData": {"cardPaymentData": "ANA TESTE:4111111111111111:12:2032:123", "installments": 1,
        "paymentType": "${if (pix) "pix" else "normal"}"}}"""
    return gson.fromJson(backendPost("bookings", request, token), JsonObject::class.java)
}

/** The "bookings" documents (as the app reads them from Firestore) whose [field] is [value]. */
fun bookingDocs(field: String, value: Any): List<JsonObject> = gson.fromJson(backendPost("fb/firestore/query",
    """{"path": "bookings", "filters": [{"field": "$field", "op": "==", "value": ${gson.toJson(value)}}]}"""),
    JsonObject::class.java)["documents"].asJsonArray.map { it.asJsonObject["data"].asJsonObject }

fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** The next activity [screen] started, once it has. */
fun started(screen: Activity): Intent {
    waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
    return shadowOf(screen).nextStartedActivity
}
