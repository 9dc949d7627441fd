/*
 * Robolectric tests cover a traveller's booked trips: the details screen, cancelling, PIX-pending
 * bookings, the bus map and the tickets. details() opens the dashboard's trip list, picks the
 * pending or finished page, and waits for the row with the booking code. It then taps that row and
 * launches the TripDetailsActivity this starts. Tests that cancel or need a partner or PIX booking
 * create a new account and book through helpers. The others use seeded booking codes, and the
 * database is refreshed before each test.
 */
package br.com.eldatec.trips

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.*
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.domain.*
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.pix.PixActivity
import br.com.eldatec.search.presentation.view.SeatActivity
import br.com.eldatec.trips.presentation.view.*
import java.util.Locale
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class TripDetailsAndTicketTest {

    @Before
    fun setUp() = freshDatabase()

    private fun details(dashboard: DashboardActivity, code: String, finished: Boolean = false): TripDetailsActivity {
        // Page 0 lists pending bookings and page 1 finished ones.
        val page = if (finished) page<BookingFinishedFragment>(dashboard, 1) else page<BookingPendingFragment>(dashboard, 0)
        val recycler = page.findViewById<RecyclerView>(R.id.recycler)
        // Rows load asynchronously, so the test waits until a row containing the code is listed.
        waitUntil { rows(recycler).any { code in texts(it) } }
        rows(recycler).first { code in texts(it) }.findViewById<View>(R.id.layout).performClick()
        return launch(TripDetailsActivity::class.java, shadowOf(dashboard).nextStartedActivity)
    }

    private fun TripDetailsActivity.item() = intent.getParcelableExtra<TripBought>("item")!!

    /** Taps cancel once the cancellation text has loaded, as a user reading the screen does. */
    private fun TripDetailsActivity.cancel(): AlertDialog {
        // The cancel dialog shows the backend's cancellation text, so the tap waits until that
        // text has loaded.
        waitUntil { msg.isNotEmpty() }
        return findViewById<View>(R.id.cancel).performClick().let { ShadowDialog.getLatestDialog() as AlertDialog }
    }

    // Returns the intent the tap started without running it.
    private fun TripDetailsActivity.open(id: Int) = findViewById<View>(id).performClick().let { shadowOf(this).nextStartedActivity }

    @Test
    fun detailsShowTheBookingAndOpenStopTicketAndSeats() {
        val activity = details(openTrips(), "7Q2K9M")
        val item = activity.item()
        waitUntil { activity.text(R.id.totalValue) == MoneyHelper.money(item.value) }
        // The per-passenger total is half the booking value because this booking has two
        // passengers. A value of 200 shows 100 each.
        assertEquals(listOf("Confirmada", "Curitiba", item.trip.bus.busType.name, MoneyHelper.money(item.value / 2)),
            listOf(R.id.status, R.id.city, R.id.busType, R.id.byPassengerTotal).map { activity.text(it) })
        assertTrue(activity.text(R.id.date).isNotEmpty())
        assertEquals(item.passengers.map { "Assento ${it.seatNumber}, andar ${it.decker}" }, rows(activity.findViewById(R.id.recyclerPassenger)).map { it.text(R.id.seat) })

        // Departure, the stops on the way and arrival; a tap navigates there with the maps app.
        val stops = rows(activity.findViewById(R.id.recycler))
        // The stop list holds the trip's stops plus a departure row and an arrival row.
        assertEquals(item.trip.tripsStop.size + 2, stops.size)
        val maps = stops.last().findViewById<View>(R.id.layout).performClick().let { shadowOf(activity).nextStartedActivity }
        assertEquals("com.google.android.apps.maps", maps.`package`)
        // The last row is the arrival, so the maps intent targets the arrival coordinates.
        assertTrue(maps.data.toString().contains("destination=${item.trip.arrival.latitude},${item.trip.arrival.longitude}"))

        assertEquals("7Q2K9M", activity.open(R.id.ticket).getStringExtra("code"))
        assertEquals(SeatActivity::class.java.name, activity.open(R.id.seats).component?.className)
    }

    @Test
    fun cancelAsksWithTheBackendTextThenCancelsAndPixBookingsOfferPixOnly() {
        val (email, token) = newAccount()
        // Two bookings on the new account keep the seeded ones untouched by cancellation. The
        // second one is paid by PIX.
        val (code, pixCode) = book(token, 9) to book(token, 10, pix = true)
        val dashboard = openTrips(email)
        val activity = details(dashboard, code)
        waitUntil { activity.text(R.id.status) == "Confirmada" }
        val dialog = activity.cancel()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("O cancelamento pode ser feito até 24 horas"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Reserva cancelada e o valor foi estornado" }
        // After a cancel succeeds, the cancel button is hidden so it cannot be pressed twice.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cancel).visibility)
        waitUntil { activity.text(R.id.status) == "Cancelada" }

        // A booking waiting for its PIX payment can only be paid.
        val pending = details(dashboard, pixCode)
        waitUntil { pending.text(R.id.status) == "Aguardando pagamento" }
        // A booking awaiting payment hides cancel, ticket and bus location, leaving only the PIX
        // details.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.cancel, R.id.ticket, R.id.tripLocation).map { pending.findViewById<View>(it).visibility })
        val pix = pending.open(R.id.pixDetails)
        assertEquals(PixActivity::class.java.name to pending.item().id, pix.component?.className to pix.getLongExtra("id", 0))
        // The PIX screen gets the booking id and a non-empty QR code string to show.
        assertTrue(pix.getStringExtra("pixQrcode")!!.isNotEmpty())
    }

    @Test
    fun mapShowsTheBusLastPositionOrNoTrackingAndRefusedCancelShowsTheReason() {
        val dashboard = openTrips()
        val finished = details(dashboard, "4HT8LZ", finished = true)
        val map = launch(MapActivity::class.java, finished.open(R.id.tripLocation))
        // Under the test setup, the map fragment's view is a TextView that describes its markers.
        val view = map.supportFragmentManager.findFragmentById(R.id.map)!!.requireView() as TextView
        // The finished trip's last tracked point is its arrival station.
        val arrival = finished.item().trip.arrival
        // Locale.US keeps a dot as the decimal separator at five places, whatever the JVM's
        // default locale.
        waitUntil { view.text.contains("Marcador em %.5f, %.5f".format(Locale.US, arrival.latitude, arrival.longitude)) }
        // The backend's reason for refusing to cancel is shown as it is.
        finished.cancel().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { snackbar(finished) == "Esta viagem já foi realizada." }
        // After the refusal the cancel progress is hidden again.
        assertEquals(View.GONE, finished.findViewById<View>(R.id.progressCancel).visibility)

        val upcoming = details(dashboard, "7Q2K9M")
        val none = launch(MapActivity::class.java, upcoming.open(R.id.tripLocation))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Viagem sem acompanhamento disponível" }
        // Without tracking, the map screen shows a toast and finishes at once.
        assertTrue(none.isFinishing)
    }

    private fun tickets(code: String): Pair<TicketActivity, RecyclerView> {
        val activity = launch(TicketActivity::class.java, Intent().putExtra("code", code))
        return activity to activity.findViewById(R.id.recycler)
    }

    @Test
    fun ticketsOfABookingShowEachPassengerNavigateAndShare() {
        openTrips()
        val (activity, recycler) = tickets("7Q2K9M")
        // Two passengers: two tickets side by side, one on screen at a time, with the page indicator.
        waitUntil { recycler.adapter?.itemCount == 2 }
        // Once loaded, the progress is hidden and the page indicator is shown for a
        // multi-passenger booking.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.progress, R.id.pageIndicator).map { activity.findViewById<View>(it).visibility })
        val ticket = rows(recycler)[0]
        assertEquals(listOf("São Paulo", "Curitiba"), listOf(R.id.cityDeparture, R.id.cityArrival).map { ticket.text(it) })
        assertTrue(ticket.text(R.id.seat).startsWith("Assento: "))
        // Own trips board with the ticket's QR code (code and passenger), shown with the company's logo.
        assertTrue(ticket.text(R.id.code).startsWith("7Q2K9M-"))
        // Own trips show the QR code and hide the partner message.
        assertEquals(View.VISIBLE to View.GONE, ticket.findViewById<View>(R.id.qrcode).visibility to ticket.findViewById<View>(R.id.intMsg).visibility)
        // The QR code and the logo load as images, so the test waits for drawn frames until both
        // have a drawable.
        waitDrawn { listOf(R.id.qrcode, R.id.ticketImage).all { ticket.findViewById<ImageView>(it).drawable != null } }

        ticket.findViewById<View>(R.id.addressDeparture).performClick()
        val maps = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", maps.`package`)
        // Tapping the departure address starts turn-by-turn navigation in the maps app.
        assertTrue(maps.data.toString().contains("dir_action=navigate"))

        activity.findViewById<View>(R.id.sharePrint).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to share.action)
        // Sharing wraps an ACTION_SEND of a PNG stream in a chooser.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith(".png"))
    }

    @Test
    fun partnerTicketShowsTheLocatorInsteadOfTheQrCode() {
        val (email, token) = newAccount()
        // Schedule 51 books a partner trip, whose ticket carries the partner's locator.
        val code = book(token, 9, schedule = 51)
        openTrips(email)
        val (_, recycler) = tickets(code)
        waitUntil { recycler.adapter?.itemCount == 1 }
        val ticket = rows(recycler)[0]
        assertTrue(ticket.text(R.id.code).matches(Regex("\\d{8}")))
        // The QR code is made invisible rather than gone, so the layout keeps its space, and the
        // partner message is shown instead.
        assertEquals(View.INVISIBLE to View.VISIBLE, ticket.findViewById<View>(R.id.qrcode).visibility to ticket.findViewById<View>(R.id.intMsg).visibility)
    }
}
