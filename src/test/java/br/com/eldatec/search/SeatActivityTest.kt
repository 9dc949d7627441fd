/*
 * Robolectric tests drive the seat picking screen the way the passengers screen and the trip
 * details open it. A test signs in, launches SeatActivity with trip ids and a parcelable passenger
 * list, waits for the seat grid, then taps seats. The tap targets are found by reading the
 * adapter's seat list for free or busy numbers and scrolling the grid to them. On a round trip the
 * screen walks the outbound leg and then the return leg, one seat per passenger per leg, before
 * BookingActivity receives the PassengerSelected list. One test changes a seeded booking's seats
 * and restores them afterwards, and one drives SeatAdapter on its own.
 */
package br.com.eldatec.search

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.backendPost
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.core.domain.Seat
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.search.presentation.view.BookingActivity
import br.com.eldatec.search.presentation.view.SeatActivity
import br.com.eldatec.search.presentation.view.custom.SeatAdapter
import br.com.eldatec.search.presentation.view.custom.SeatHolder
import br.com.eldatec.snackbar
import br.com.eldatec.trips.presentation.view.TripDetailsActivity
import br.com.eldatec.waitUntil
import com.google.gson.Gson
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SeatActivityTest {

    /**
     * Both passengers arrive already selected. Seats are handed out to them in this order as they
     * are tapped.
     */
    private val maria = Passenger(id = 1, name = "Maria Souza", selected = true)
    private val pedro = Passenger(id = 2, name = "Pedro Souza", selected = true)

    /** A trip id as the backend makes them: schedule, day since 2020-01-01 and departure slot. */
    private fun trip(schedule: Int, inDays: Long, slot: Int = 0) =
        schedule * 1_000_000L + ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 1), LocalDate.now().plusDays(inDays)) * 10 + slot

    /** SeatActivity as the passengers screen opens it. */
    private fun open(going: Long, back: Long, vararg passengers: Passenger) = launch(SeatActivity::class.java, Intent()
        .putExtra("tripGoingId", going).putExtra("tripReturnId", back)
        .putParcelableArrayListExtra("passengers", arrayListOf(*passengers)))

    private fun grid(screen: SeatActivity) = screen.findViewById<RecyclerView>(R.id.recyclerSeats)

    private fun text(screen: SeatActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Each passenger row is read as a name and the seat button text, where "0" means no seat
     * picked on the current leg yet.
     */
    private fun seatsShown(screen: SeatActivity) = screen.findViewById<RecyclerView>(R.id.recyclerPassengers).children
        .map { it.findViewById<TextView>(R.id.name).text.toString() to it.findViewById<Button>(R.id.seat).text.toString() }.toList()

    /**
     * Free means a positive number, not busy, and no initials, since initials mark a seat already
     * held by a passenger on this screen. The first count such seats are taken in adapter order.
     */
    private fun free(screen: SeatActivity, count: Int) =
        screen.seatAdapter.list.filter { it.number > 0 && !it.busy && it.initials.isEmpty() }.map { it.number }.take(count)

    /** Taps seat [number] of the deck shown, scrolling the grid to it first. */
    private fun tap(screen: SeatActivity, number: Int) {
        val position = screen.seatAdapter.list.indexOfFirst { it.number == number }
        grid(screen).scrollToPosition(position)
        // RecyclerView only binds holders for laid-out positions, so the test waits after
        // scrolling until the holder exists.
        waitUntil { grid(screen).findViewHolderForAdapterPosition(position) != null }
        grid(screen).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Button>(R.id.seat).performClick()
        waitUntil { true }
    }

    /**
     * The span count tells the decks apart: 4 columns on the lower deck and 5 on the upper in
     * these tests. It is null if the layout manager is not a grid.
     */
    private fun columns(screen: SeatActivity) = (grid(screen).layoutManager as? GridLayoutManager)?.spanCount

    @Test
    fun picksASeatPerPassengerDeckByDeckForEachLegThenOpensTheBooking() {
        // The login's recorded intents are cleared so that nextStartedActivity later sees only
        // what the seat screen starts.
        shadowOf(logIn()).clearNextStartedActivities()
        // Building the ids lets the backend serve seat maps. With schedule 1, a day 2000 days
        // after the start date and slot 1, the id is 1_000_000 + 20_000 + 1 = 1_020_001.
        val going = trip(1, 7, slot = 1)
        val back = trip(2, 9)
        val screen = open(going, back, maria, pedro)
        waitUntil { columns(screen) == 4 && grid(screen).childCount > 0 }
        assertEquals("Ida" to "Próximo", text(screen, R.id.legTitle) to text(screen, R.id.next))
        // This bus has two decks, so the deck switch is shown.
        assertTrue(screen.findViewById<View>(R.id.deckSwitch).isShown)
        val lower = free(screen, 1)[0]
        tap(screen, lower)
        screen.findViewById<Button>(R.id.secondDeck).performClick()
        waitUntil { columns(screen) == 5 && grid(screen).childCount > 0 }
        val upper = free(screen, 1)[0]
        tap(screen, upper)
        // The second tap went to the second passenger, even though it was made on the other deck.
        assertEquals(listOf("Maria Souza" to "$lower", "Pedro Souza" to "$upper"), seatsShown(screen))

        screen.findViewById<Button>(R.id.next).performClick()
        waitUntil { text(screen, R.id.legTitle) == "Volta" && columns(screen) == 4 }
        assertEquals("Continuar", text(screen, R.id.next))
        // The return leg starts with no seats picked, and its button says "Continuar" because it
        // is the last leg.
        assertEquals(listOf("Maria Souza" to "0", "Pedro Souza" to "0"), seatsShown(screen))
        val (first, second) = free(screen, 2)
        tap(screen, first)
        tap(screen, second)
        screen.findViewById<Button>(R.id.next).performClick()

        val booking = shadowOf(screen).nextStartedActivity
        assertEquals(BookingActivity::class.java.name, booking.component?.className)
        assertEquals(going to back, booking.getLongExtra("tripGoingId", 0) to booking.getLongExtra("tripReturnId", 0))
        // Each item pairs a passenger with its outbound and return seats and decks. The selected
        // flag of each received item is cleared before comparing.
        assertEquals(listOf(PassengerSelected(maria, lower, first, deckerDepart = 1, deckerReturn = 1),
            PassengerSelected(pedro, upper, second, deckerDepart = 2, deckerReturn = 1)),
            booking.getParcelableArrayListExtra<PassengerSelected>(BookingActivity.SELECTED_ITEMS)!!.map { it.copy(selected = false) })
    }

    @Test
    fun refusesTakenSeatsAndGoingOnBeforeEachPassengerHasOne() {
        shadowOf(logIn()).clearNextStartedActivities()
        // A return id of 0 makes this a one-way booking with a single leg.
        val screen = open(trip(3, 8), 0L, maria, pedro)
        waitUntil { grid(screen).childCount > 0 }
        // A single-deck bus hides the deck switch.
        assertTrue(!screen.findViewById<View>(R.id.deckSwitch).isShown)
        val taken = screen.seatAdapter.list.first { it.number > 0 && it.busy }.number
        tap(screen, taken)
        // Tapping a busy seat only shows a toast and assigns nothing.
        assertEquals("Poltrona indisponível", ShadowToast.getTextOfLatestToast())
        val seat = free(screen, 1)[0]
        tap(screen, seat)
        // A seat held by a passenger stays with them.
        tap(screen, seat)
        assertEquals(listOf("Maria Souza" to "$seat", "Pedro Souza" to "0"), seatsShown(screen))
        screen.findViewById<Button>(R.id.next).performClick()
        // Going on while any passenger lacks a seat is refused with a snackbar and starts nothing.
        assertEquals("Escolha a poltrona de cada passageiro", snackbar(screen))
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun withoutASeatMapTheBookingGoesOnWithoutSeats() {
        shadowOf(logIn()).clearNextStartedActivities()
        // No schedule 99: the backend has no seat map for this trip.
        val screen = open(99_000_000L + trip(0, 7), 0L, maria)
        waitUntil { screen.findViewById<View>(R.id.msg).isShown }
        assertEquals("Mapa de assentos indisponível para esta viagem", text(screen, R.id.msg))
        assertEquals("Continuar", text(screen, R.id.next))
        screen.findViewById<Button>(R.id.next).performClick()
        val booking = shadowOf(screen).nextStartedActivity
        assertEquals(BookingActivity::class.java.name, booking.component?.className)
        // Without a map, the passenger goes to the booking with no seat or deck given.
        assertEquals(listOf(PassengerSelected(maria)), booking.getParcelableArrayListExtra<PassengerSelected>(BookingActivity.SELECTED_ITEMS))
    }

    private fun booked(code: String): TripBought {
        val answer = backendPost("fb/firestore/query",
            """{"path": "bookings", "filters": [{"field": "bookingCode", "op": "==", "value": "$code"}]}""")
        // The answer is parsed to a Map, then turned into a tree so the first document's data can
        // be read. An empty result throws at index 0.
        val data = Gson().toJsonTree(Gson().fromJson(answer, Map::class.java)).asJsonObject
            .getAsJsonArray("documents")[0].asJsonObject["data"]
        return Gson().fromJson(data, TripBought::class.java)
    }

    @Test
    fun changesTheSeatsOfABookedTripFromItsDetails() {
        val login = logIn()
        shadowOf(login).clearNextStartedActivities()
        val bought = booked("7Q2K9M")
        val details = launch(TripDetailsActivity::class.java, Intent().putExtra("item", bought))
        details.findViewById<View>(R.id.seats).performClick()
        // The details screen starts SeatActivity in edit mode, and its recorded intent is launched
        // here.
        val screen = launch(SeatActivity::class.java, shadowOf(details).nextStartedActivity)
        waitUntil { grid(screen).childCount > 0 && screen.findViewById<View>(R.id.deckSwitch).isShown }
        assertEquals("Escolha os novos assentos" to "Salvar", text(screen, R.id.legTitle) to text(screen, R.id.next))
        // Edit mode starts from the booking's current seats instead of zero.
        assertEquals(bought.passengers.map { it.name to "${it.seatNumber}" }, seatsShown(screen))
        val (first, second) = free(screen, 2)
        tap(screen, first)
        tap(screen, second)
        try {
            screen.findViewById<Button>(R.id.next).performClick()
            waitUntil { screen.isFinishing }
            assertEquals("Assentos alterados com sucesso", ShadowToast.getTextOfLatestToast())
            // The change is checked on the backend itself: both new seats on deck 1, in passenger
            // order.
            assertEquals(listOf(first to 1, second to 1), booked("7Q2K9M").passengers.map { it.seatNumber to it.decker })
        } finally {
            // Gives the seeded booking its seats back for the other tests of this JVM.
            val seats = bought.passengers.joinToString { """{"seatNumber": ${it.seatNumber}, "decker": ${it.decker}}""" }
            // Restoring runs even if an assert failed, using the signed-in user's token kept in
            // SharedPref.
            backendPost("seats", """[{"bookingCode": "7Q2K9M", "passengersSeats": [$seats]}]""", SharedPref(login).getString("TOKEN"))
        }
    }

    @Test
    fun aSeatNumberedZeroIsShownAsXAndCannotBePicked() {
        val picked = mutableListOf<Int>()
        // The callback records every pick the adapter reports, so an empty list proves nothing was
        // picked.
        val adapter = SeatAdapter(false, 1, 4) { picked.add(it) }
        adapter.updateSeats(listOf(Seat(1, 1, 1, 0, true, "L", 1, false)), 4)
        // The holder is created and bound directly, with a plain FrameLayout as parent and no
        // RecyclerView involved.
        val holder = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0)) as SeatHolder
        adapter.bindViewHolder(holder, 0)
        holder.seat.performClick()
        assertEquals(listOf("X", "Poltrona indisponível"), listOf(holder.seat.text.toString(), ShadowToast.getTextOfLatestToast()))
        assertTrue(picked.isEmpty())
    }
}
