/*
 * Drives BookingActivity under Robolectric against the backend that the shared helpers call. Each
 * launch intent is built the way the seat screen would build it, from live trip and seat data.
 * Each test signs in first, which empties the local database and caches the settings. It then
 * launches the screen and polls with waitUntil until the values that load asynchronously appear,
 * and only then asserts. Two tests change backend state that later bookings can see: one cancels a
 * booking and one edits a settings value.
 */
package br.com.eldatec.booking

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.backendPost
import br.com.eldatec.core.common.MoneyHelper.money
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.launch
import br.com.eldatec.search.presentation.view.BookingActivity
import br.com.eldatec.snackbar
import br.com.eldatec.text
import br.com.eldatec.waitUntil
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BookingActivityTest {

    /**
     * Reads each attached row of the passenger list as "name | seats", the same shape the expected
     * strings use. Only rows the RecyclerView has laid out are seen, so the comparison needs every
     * passenger row to fit on screen.
     */
    private fun rows(screen: BookingActivity) = screen.findViewById<RecyclerView>(R.id.recyclerView).children
        .map { it.findViewById<TextView>(R.id.name).text.toString() + " | " + it.findViewById<TextView>(R.id.seatsSelected).text }.toList()

    @Test
    fun showsBothTripsEachPassengerWithSeatsAndTheTotals() {
        signedIn()
        // tripId for schedule 1, slot 0 gives 1_000_000 plus ten times the day count. Schedules 1
        // and 2 are asserted below as the two opposite directions of the same route.
        val going = tripId(1, 20)
        val back = tripId(2, 23)
        val intent = bookingIntent(going, back, 2)
        // Fares are read from the backend rather than fixed, so the money assertions hold whatever
        // prices the trip data has.
        val (fareGoing, fareBack) = trip(going)["ticketValue"].asDouble to trip(back)["ticketValue"].asDouble
        val screen = launch(BookingActivity::class.java, intent)
        // Both fares load asynchronously, and waiting for both avoids asserting on a half-filled
        // screen.
        waitUntil { screen.text(R.id.goingTicketValue).isNotEmpty() && screen.text(R.id.returnTicketValue).isNotEmpty() }

        assertEquals(listOf("São Paulo", "Curitiba", "Curitiba", "São Paulo"), listOf(R.id.goingDepartureCity,
            R.id.goingArrivalCity, R.id.returnDepartureCity, R.id.returnArrivalCity).map { screen.text(it) })
        assertEquals(money(fareGoing) to money(fareBack), screen.text(R.id.goingTicketValue) to screen.text(R.id.returnTicketValue))
        // The seats come back out of the same intent the screen received, so each expected row
        // uses the seat numbers bookingIntent picked. All of them are lower-deck seats, hence
        // "andar 1".
        val seats = intent.getParcelableArrayListExtra<PassengerSelected>(BookingActivity.SELECTED_ITEMS)!!
        assertEquals(seats.map { "${it.passenger.name} | Ida:  Assento ${it.seatNumberDepart}, andar 1\nVolta:  Assento ${it.seatNumberReturn}, andar 1" },
            rows(screen))
        // Each passenger pays one going fare plus one return fare. With two passengers and no
        // discount, subtotal and general total are both twice that: fares 100 and 120 give 220,
        // 440 and 440.
        assertEquals(listOf(money(fareGoing + fareBack), money(2 * (fareGoing + fareBack)), money(2 * (fareGoing + fareBack))),
            listOf(R.id.totalPassenger, R.id.subTotal, R.id.totalGeneral).map { screen.text(it) })
        assertTrue(!screen.visible(R.id.progressConfirm))
    }

    @Test
    fun aFirstTripTakesOffTheBackendsDiscountAndInstallmentsFollowTheSettings() {
        // A freshly created customer has never travelled, so the first-trip discount applies.
        signedIn(newCustomer().first)
        val going = tripId(1, 21)
        val fare = trip(going)["ticketValue"].asDouble
        // The expected discount comes from the same endpoint for one passenger, one way
        // (returnTripId=0), so the total must be the fare minus that value.
        val off = gson.fromJson(backendGet("discounts/first-trip?departTripId=$going&returnTripId=0&passengers=1"),
            JsonObject::class.java)["discountValue"].asDouble
        val screen = launch(BookingActivity::class.java, bookingIntent(going))
        waitUntil { screen.text(R.id.discount) == money(off) && screen.text(R.id.totalGeneral) == money(fare - off) }

        assertEquals("Desconto de primeira viagem \uD83E\uDD73", screen.text(R.id.discountText))
        val installments = screen.findViewById<Spinner>(R.id.spinner).adapter
        // The installment spinner must offer exactly "1" to "6", in that order.
        assertEquals((1..6).map { "$it" }, (0 until installments.count).map { installments.getItem(it) })
        // A new account has no wallet credits to offer.
        assertTrue(!screen.visible(R.id.applyCredit))
    }

    @Test
    fun aCouponAndTheWalletCreditsCappedBySettingsComeOffOnce() {
        // Credits of a cancelled first booking (over the settings' R$ 50 cap).
        val (email, token) = newCustomer()
        // Books and then cancels a trip for the new customer directly on the backend, leaving
        // wallet credits above the cap. The booking code comes from the response's first segment.
        val code = bookOnBackend(tripId(1, 31), token = token)["booking"].asJsonObject["bookingSegments"].asJsonArray[0]
            .asJsonObject["bookingCode"].asString
        backendPost("bookings/$code/cancel", "", token)
        signedIn(email)
        val going = tripId(1, 22)
        val fare = trip(going)["ticketValue"].asDouble
        val screen = launch(BookingActivity::class.java, bookingIntent(going))
        // This customer has already booked once, so no first-trip discount applies and the total
        // starts at the full fare.
        waitUntil { screen.text(R.id.totalGeneral) == money(fare) }

        screen.findViewById<EditText>(R.id.coupon).setText("FERIAS20")
        screen.click(R.id.applyCoupon)
        waitUntil { screen.text(R.id.discount) == money(20.0) }
        assertEquals("Desconto" to money(fare - 20), screen.text(R.id.discountText) to screen.text(R.id.totalGeneral))

        // The credit button shows the capped amount, not the whole credit.
        assertEquals("Usar créditos (R$ 50,00)", screen.text(R.id.applyCredit))
        screen.click(R.id.applyCredit)
        // Credits add to the coupon: 20 plus 50 gives a discount of 70.
        waitUntil { screen.text(R.id.discount) == money(70.0) }
        // A second tap must not apply the credits again, so the discount stays at 70 and the total
        // at the fare minus 70.
        screen.click(R.id.applyCredit)
        waitUntil { true }
        assertEquals(money(70.0) to money(fare - 70), screen.text(R.id.discount) to screen.text(R.id.totalGeneral))
    }

    @Test
    fun aCouponWorthMoreThanTheSubtotalLeavesNothingToPay() {
        // A friend's code is worth the settings' maxValueSharingCredits, here raised over the fare.
        backendPost("fb/firestore/update", """{"path": "settings/1", "data": {"maxValueSharingCredits": 500}}""")
        // The settings change is undone in finally, so the cap returns to 20 even when an
        // assertion fails.
        try {
            signedIn(newCustomer().first)
            val going = tripId(3, 23)
            val fare = trip(going)["ticketValue"].asDouble
            val screen = launch(BookingActivity::class.java, bookingIntent(going))
            // The coupon goes in once the first-trip discount is shown.
            waitUntil { screen.text(R.id.discountText).startsWith("Desconto de primeira viagem") }
            screen.findViewById<EditText>(R.id.coupon).setText("MARIA1")
            screen.click(R.id.applyCoupon)
            // The discount cannot exceed the fare, so a code worth more than the fare yields a
            // discount equal to the fare and a total of zero.
            waitUntil { screen.text(R.id.discount) == money(fare) }
            assertEquals(money(0.0), screen.text(R.id.totalGeneral))
        } finally {
            backendPost("fb/firestore/update", """{"path": "settings/1", "data": {"maxValueSharingCredits": 20}}""")
        }
    }

    @Test
    fun anEmptyOrUnknownCouponIsRefusedWithItsMessage() {
        signedIn()
        val screen = launch(BookingActivity::class.java, bookingIntent(tripId(3, 20)))
        waitUntil { screen.text(R.id.totalGeneral).isNotEmpty() }
        // An empty field is refused at once, so the snackbar is asserted without polling.
        screen.click(R.id.applyCoupon)
        assertEquals("Preencha o cupom para continuar", snackbar(screen))

        screen.findViewById<EditText>(R.id.coupon).setText("NAOEXISTE")
        screen.click(R.id.applyCoupon)
        waitUntil { snackbar(screen) == "Cupom inválido" }
        // A refused code clears the coupon field and leaves no discount shown.
        assertEquals("" to "", screen.text(R.id.coupon) to screen.text(R.id.discount))
    }

    @Test
    fun aRefusedTokenShowsTheErrorWhenTheTripsLoad() {
        signedIn()
        val intent = bookingIntent(tripId(3, 22))
        // The token is spoiled only after bookingIntent has fetched passengers and seats with the
        // good one. Spoiled earlier, those helper calls would send the bad token too.
        SharedPref(RuntimeEnvironment.getApplication()).put("TOKEN", "vencido")
        val screen = launch(BookingActivity::class.java, intent)
        waitUntil { snackbar(screen) == screen.getString(R.string.error_unknown) }
        // On the error the help button appears and no fare is filled in.
        assertTrue(screen.visible(R.id.helpme) && screen.text(R.id.goingTicketValue).isEmpty())
    }

    @Test
    fun editPassengersGoesBackToTheSeats() {
        signedIn()
        val screen = launch(BookingActivity::class.java, bookingIntent(tripId(3, 21)))
        // Edit only finishes the booking screen, returning to whichever screen started it.
        screen.findViewById<Button>(R.id.edit).performClick()
        assertTrue(screen.isFinishing)
    }
}
