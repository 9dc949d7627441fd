/*
 * Tests paying for a booking under Robolectric: adding and reusing a card, the card form's checks,
 * and a card payment that books on the backend and opens the share-coupon screen. It also covers
 * an issuer refusal, and PIX payments started from the booking and from a trip's details. Screens
 * are chained by hand: the intent a screen starts is captured with started and launched as the
 * next activity, and results are handed back with receiveResult. Fields are typed one key at a
 * time so the input masks and the card preview update as they would for a user. Backend endpoints
 * are called directly to pay or expire a PIX charge and to query stored bookings.
 */
package br.com.eldatec.booking

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import android.view.View
import android.widget.ImageView
import br.com.eldatec.R
import br.com.eldatec.backendPost
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.launch
import br.com.eldatec.pix.PixActivity
import br.com.eldatec.search.presentation.view.AddCardActivity
import br.com.eldatec.search.presentation.view.BookingActivity
import br.com.eldatec.sharecoupon.presentation.view.ShareCouponActivity
import br.com.eldatec.snackbar
import br.com.eldatec.text
import br.com.eldatec.trips.presentation.view.TripDetailsActivity
import br.com.eldatec.waitUntil
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    /**
     * Valid values for every card and billing field, keyed by TextInputLayout id. Tests type all
     * of them, then override or blank single entries. The validity "1232" is typed without the
     * slash, which the mask adds.
     */
    private val card = listOf(R.id.editNameCard to "ana teste", R.id.editNumberCard to "5555555555554444",
        R.id.editValidCard to "1232", R.id.editCvvCard to "123", R.id.cpf to "52998224725", R.id.phone to "11987654321",
        R.id.zipcode to "01310100", R.id.address to "Av. Paulista", R.id.number to "1000", R.id.neighbor to "Bela Vista",
        R.id.city to "São Paulo", R.id.uf to "SP")

    /** Types into a field key by key, as the masks and the card preview see it. */
    private fun type(screen: Activity, id: Int, text: String) {
        val field = screen.findViewById<TextInputLayout>(id).editText!!
        // Clearing first makes a retype replace the field's value instead of extending it. The
        // form-check test relies on this to blank a field and then restore it.
        field.setText("")
        text.forEach { field.append(it.toString()); waitUntil { true } }
    }

    /**
     * The non-null assertion throws when nothing was copied, so a missing copy fails the test
     * here.
     */
    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    private fun openBooking(going: Long): BookingActivity {
        val screen = launch(BookingActivity::class.java, bookingIntent(going))
        // The pay area and the total appear only after the trips load, so callers receive a screen
        // ready to pay.
        waitUntil { screen.visible(R.id.layoutPay) && screen.text(R.id.totalGeneral).isNotEmpty() }
        return screen
    }

    /** Opens AddCardActivity from [button] of the booking, fills in a new card and hands the result back. */
    private fun newCard(screen: BookingActivity, button: Int, number: String, check: (AddCardActivity) -> Unit = {}): Intent {
        screen.click(button)
        // The started intent is kept so the result can be delivered against that same request.
        val asked = started(screen)
        val add = launch(AddCardActivity::class.java, asked)
        // Opened through changeCard, the form first shows the saved card with a "Voltar" confirm
        // button. Tapping changeCard inside it switches to an empty form before typing.
        if (button == R.id.changeCard) waitUntil { add.text(R.id.confirm) == "Voltar" }.also { add.click(R.id.changeCard) }
        (card.toMap() + (R.id.editNumberCard to number)).forEach { (id, text) -> type(add, id, text) }
        add.findViewById<CheckBox>(R.id.saveCard).isChecked = true
        // The check hook sees the filled form before confirm, while the preview is still showing.
        check(add)
        add.click(R.id.confirm)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // Delivers AddCardActivity's result to the booking as if it had returned there. Without
        // this, the booking never learns of the new card.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).resultIntent)
        return shadowOf(add).resultIntent
    }

    @Test
    fun aNewCardIsPreviewedAndSavedForTheNextBooking() {
        signedIn(newCustomer().first)
        val screen = openBooking(tripId(1, 24))
        // A new account has no saved card, so the add button shows and the masked number does not.
        assertTrue(screen.visible(R.id.addCard) && !screen.visible(R.id.cardPartial))
        val result = newCard(screen, R.id.addCard, "5555555555554444") { add ->
            assertEquals(listOf("ANA TESTE", "5555 5555 5555", "4444"), listOf(R.id.nameCard, R.id.numberCard, R.id.lastNumber).map { add.text(it) })
            val brand = add.findViewById<ImageView>(R.id.brand)
            assertEquals(View.VISIBLE to R.drawable.ic_master, brand.visibility to shadowOf(brand.background).createdFromResId)
            // The masks format input as it is typed: digits in groups of four, "1232" as "12/32",
            // and the CPF with dots and a dash.
            assertEquals(listOf("5555 5555 5555 4444", "12/32", "529.982.247-25"), listOf(R.id.editNumberCard, R.id.editValidCard, R.id.cpf)
                .map { add.findViewById<TextInputLayout>(it).editText!!.text.toString() })
        }
        // The result carries raw values: name, digits, month, four-digit year and CVV joined by
        // colons, with the CPF digits in a separate extra.
        assertEquals("ANA TESTE:5555555555554444:12:2032:123" to "52998224725", result.getStringExtra("payData") to result.getStringExtra("cpfData"))
        // Back on the booking, only the last four digits are shown.
        assertEquals("XXXX XXXX XXXX 4444", screen.text(R.id.cardPartial))
        screen.click(R.id.pay)
        assertEquals(ShareCouponActivity::class.java.name, started(screen).component?.className)

        // A later booking for the same account loads the card just saved.
        val next = openBooking(tripId(1, 25))
        waitUntil { next.text(R.id.cardPartial) == "XXXX XXXX XXXX 4444" }
        next.click(R.id.changeCard)
        val add = launch(AddCardActivity::class.java, started(next))
        waitUntil { add.text(R.id.confirm) == "Voltar" }
        assertEquals(listOf("ANA TESTE", "4444", "12/32"), listOf(R.id.nameCard, R.id.lastNumber, R.id.date).map { add.text(it) })
        // Opened on a saved card, the form shows its name, last digits and date but hides the
        // number field.
        assertTrue(!add.visible(R.id.editNumberCard))
    }

    @Test
    fun eachCardCheckShowsItsMessage() {
        signedIn()
        // Launched with no intent, the form opens on the account's saved card, so changeCard is
        // tapped to reach the empty form.
        val add = launch(AddCardActivity::class.java)
        waitUntil { add.text(R.id.confirm) == "Voltar" }
        add.click(R.id.changeCard)
        card.forEach { (id, text) -> type(add, id, text) }
        // Each entry pairs a field and a bad value with the message confirm must show. "0120" is a
        // validity date already past.
        val checks = listOf(R.id.editNameCard to "" to "Nome no cartão é obrigatório", R.id.editValidCard to "" to "Validade obrigatória",
            R.id.editValidCard to "0120" to "Cartão vencido", R.id.editCvvCard to "" to "Código de segurança é obrigatório",
            R.id.cpf to "" to "CPF é obrigatório", R.id.phone to "" to "Telefone é obrigatório", R.id.uf to "" to "Estado é obrigatório")
        for ((field, message) in checks) {
            type(add, field.first, field.second)
            add.click(R.id.confirm)
            assertEquals(message, snackbar(add))
            // Waiting for the snackbar to disappear keeps the next round from reading the previous
            // message.
            waitUntil { snackbar(add) == null }
            // Restoring the field leaves only one bad value per round, so each message comes from
            // the check under test.
            type(add, field.first, card.toMap().getValue(field.first))
        }
        // Every confirm was refused, so the form never closed.
        assertTrue(!add.isFinishing)
    }

    @Test
    fun payingByCardBooksOnTheBackendAndOpensTheShareCoupon() {
        signedIn()
        // Slot 1 makes the id end in 1 instead of 0, giving a different departure on the same day.
        val going = tripId(1, 26, slot = 1)
        val intent = bookingIntent(going, count = 2)
        val screen = launch(BookingActivity::class.java, intent)
        // The signed-in account's saved card ending in 1111 is preselected. Pay waits for it and
        // for the total.
        waitUntil { screen.text(R.id.cardPartial) == "XXXX XXXX XXXX 1111" && screen.text(R.id.totalGeneral).isNotEmpty() }
        // A one-way booking hides every return-leg view.
        assertTrue(!screen.visible(R.id.returnDepartureCity) && !screen.visible(R.id.returnTicketValue))
        screen.click(R.id.pay)
        val share = started(screen)
        // The share screen receives the account's own coupon code.
        assertEquals(ShareCouponActivity::class.java.name to "MARIA1", share.component?.className to share.getStringExtra("codeCoupon"))
        assertEquals("Reserva efetuada com sucesso", ShadowToast.getTextOfLatestToast())
        val seats = intent.getParcelableArrayListExtra<PassengerSelected>(BookingActivity.SELECTED_ITEMS)!!.map { it.seatNumberDepart }
        // The stored booking is found by trip id and this user's Firebase uid. single fails if
        // there is none or more than one.
        val booked = bookingDocs("tripId", going).single { it["uidFirebase"].asString == "u-maria-souza" }
        // The stored passengers keep the intent's seat order.
        assertEquals(3 to seats, booked["statusId"].asInt to booked["passengers"].asJsonArray.map { it.asJsonObject["seatNumber"].asInt })

        val coupon = launch(ShareCouponActivity::class.java, share)
        waitUntil { coupon.text(R.id.coupon) == "MARIA1" && coupon.text(R.id.discountText).isNotEmpty() }
        val user = runBlocking { repository().getUser() }.single()
        // The used-coupon count shown must match the locally stored user.
        assertEquals("Desconto de primeira viagem" to "${user.couponsUsed}", coupon.text(R.id.discountText) to coupon.text(R.id.couponUsed))
        coupon.click(R.id.copy)
        assertEquals("MARIA1" to "Copiado!", clipboard() to ShadowToast.getTextOfLatestToast())
        coupon.click(R.id.share)
        val chooser = started(coupon)
        // Sharing wraps a text intent carrying the code inside a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("MARIA1"))
        // Both skip and the back button lead to the dashboard.
        coupon.click(R.id.skip)
        assertEquals(DashboardActivity::class.java.name, started(coupon).component?.className)
        coupon.onBackPressed()
        assertEquals(DashboardActivity::class.java.name, started(coupon).component?.className)
    }

    @Test
    fun aCardTheIssuerRefusesShowsWhyAndLetsPayAgain() {
        signedIn()
        val screen = openBooking(tripId(1, 27))
        waitUntil { screen.text(R.id.cardPartial) == "XXXX XXXX XXXX 1111" }
        // The new card is one the backend's payment refuses.
        newCard(screen, R.id.changeCard, "4000000000000002")
        screen.click(R.id.pay)
        waitUntil { snackbar(screen) == "Pagamento recusado pela operadora do cartão." }
        // After the refusal, pay is enabled again, help is offered and no screen has been started.
        assertTrue(screen.findViewById<View>(R.id.pay).isEnabled && screen.visible(R.id.helpme))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun payingWithPixShowsTheQrCodeAndFollowsThePayment() {
        signedIn()
        val screen = openBooking(tripId(1, 28))
        waitUntil { screen.text(R.id.cardPartial) == "XXXX XXXX XXXX 1111" }
        // Choosing PIX hides the installments and the card.
        screen.click(R.id.pix)
        assertEquals("Você está pagando com PIX", screen.text(R.id.payTv))
        assertTrue(!screen.visible(R.id.spinner) && !screen.visible(R.id.cardPartial))
        screen.click(R.id.pay)
        val intent = started(screen)
        assertEquals(PixActivity::class.java.name, intent.component?.className)

        val pix = launch(PixActivity::class.java, intent)
        assertNotNull(pix.findViewById<ImageView>(R.id.imageViewQRCode).drawable)
        // A PIX charge just created from the booking shows its expiration date.
        assertTrue(pix.visible(R.id.textExpirationDate) && pix.text(R.id.textExpirationDate).startsWith("Data de Expiração: "))
        pix.click(R.id.btCopyQRCode)
        assertEquals(intent.getStringExtra("pixQrcode"), clipboard())
        // Marks the charge paid on the backend using the booking id from the intent. The screen
        // must then switch by itself to the confirmed message.
        backendPost("pix/${intent.getLongExtra("id", 0)}/pay", "")
        waitUntil { pix.text(R.id.textQRCode) == pix.getString(R.string.pix_confirmed_msg) }
        // Once paid, the success animation shows and the copy button is hidden.
        assertTrue(pix.visible(R.id.successAnimation) && !pix.visible(R.id.btCopyQRCode))
        pix.click(R.id.btPixBackHomepage)
        assertEquals(DashboardActivity::class.java.name, started(pix).component?.className)
    }

    @Test
    fun pixNeedsNoSavedCard() {
        signedIn(newCustomer().first)
        val screen = openBooking(tripId(1, 30))
        // This account has no saved card, yet paying by PIX still opens the QR code screen.
        assertTrue(screen.visible(R.id.addCard))
        screen.click(R.id.pix)
        screen.click(R.id.pay)
        assertEquals(PixActivity::class.java.name, started(screen).component?.className)
    }

    @Test
    fun aPixBookingOpensFromItsDetailsAndShowsWhenItExpires() {
        signedIn()
        // Creates a PIX booking directly on the backend and keeps its id.
        val id = bookOnBackend(tripId(1, 29), pix = true)["booking"].asJsonObject["id"].asLong
        // The details screen receives the stored Firestore document, parsed into TripBought as the
        // app reads it.
        val bought = gson.fromJson(bookingDocs("id", id).single(), TripBought::class.java)
        val details = launch(TripDetailsActivity::class.java, Intent().putExtra("item", bought))
        details.click(R.id.pixDetails)
        val intent = started(details)
        assertEquals(PixActivity::class.java.name to bought.pixQrcode, intent.component?.className to intent.getStringExtra("pixQrcode"))

        val pix = launch(PixActivity::class.java, intent)
        assertNotNull(pix.findViewById<ImageView>(R.id.imageViewQRCode).drawable)
        // Opened from the trip details, the screen shows no expiration date.
        assertTrue(!pix.visible(R.id.textExpirationDate))
        // Expiring the charge on the backend switches the screen to the cancelled message and
        // hides the copy button.
        backendPost("pix/$id/expire", "")
        waitUntil { pix.text(R.id.textQRCode) == pix.getString(R.string.pix_canceled_msg) }
        assertTrue(pix.visible(R.id.errorAnimation) && !pix.visible(R.id.btCopyQRCode))
    }
}
