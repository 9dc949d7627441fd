package br.com.eldatec.trips

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.*
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity
import br.com.eldatec.home.presentation.view.FindActivity
import br.com.eldatec.trips.presentation.view.*
import br.com.eldatec.wallet.presentation.view.WalletFragment
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class TripsTabTest {

    @Before
    fun setUp() = freshDatabase()

    private fun View.recycler() = findViewById<RecyclerView>(R.id.recycler)

    private fun money(text: String) = text.removePrefix("R$ ").replace(".", "").replace(",", ".").toDouble()

    @Test
    fun tripsTabHoldsPendingFinishedSuggestionsAndWallet() {
        val dashboard = openTrips()
        val tabs = dashboard.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Próximas", "Anteriores", "Sugestões", "Carteira"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pending = page<BookingPendingFragment>(dashboard, 0).recycler()
        waitUntil { rows(pending).any { "7Q2K9M" in texts(it) } }
        page<BookingFinishedFragment>(dashboard, 1)
        page<BookingGroupsFragment>(dashboard, 2)
        val wallet = page<WalletFragment>(dashboard, 3)
        waitUntil { wallet.text(R.id.walletValue).startsWith("R$") }
    }

    @Test
    fun pendingTripsFilterByCityOrCodeAndOpenTicketOrDetails() {
        val (email, token) = newAccount()
        val curitiba = book(token, 9)
        val campinas = book(token, 12, schedule = 3)
        val dashboard = openTrips(email)
        val pending = page<BookingPendingFragment>(dashboard, 0)
        val recycler = pending.recycler()
        waitUntil { rows(recycler).size == 2 }
        assertEquals(listOf(listOf("Curitiba", curitiba, "Confirmada"), listOf("Campinas", campinas, "Confirmada")),
            rows(recycler).map { row -> listOf(R.id.destination, R.id.code, R.id.status).map { row.text(it) } })
        // Images are on after logging in: each row shows its arrival city's photo.
        waitDrawn { rows(recycler).all { it.findViewById<ImageView>(R.id.city).drawable != null } }

        val search = pending.findViewById<EditText>(R.id.editText)
        search.setText("curi")
        waitUntil { rows(recycler).map { it.text(R.id.code) } == listOf(curitiba) }
        search.setText("")
        waitUntil { rows(recycler).size == 2 }
        search.setText(campinas.lowercase())
        waitUntil { rows(recycler).map { it.text(R.id.destination) } == listOf("Campinas") }

        rows(recycler)[0].findViewById<View>(R.id.button).performClick()
        val ticket = shadowOf(dashboard).nextStartedActivity
        assertEquals(TicketActivity::class.java.name to campinas, ticket.component?.className to ticket.getStringExtra("code"))
        rows(recycler)[0].findViewById<View>(R.id.layout).performClick()
        val details = shadowOf(dashboard).nextStartedActivity
        assertEquals(TripDetailsActivity::class.java.name to campinas, details.component?.className to details.getParcelableExtra<TripBought>("item")?.bookingCode)
    }

    @Test
    fun aPaidTripFilteredIntoTheRowOfOneAwaitingPixShowsItsTicketButton() {
        val (email, token) = newAccount()
        book(token, 14, pix = true)
        val paid = book(token, 15)
        val pending = page<BookingPendingFragment>(openTrips(email), 0)
        val recycler = pending.recycler()
        waitUntil { rows(recycler).size == 2 }
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), rows(recycler).map { it.findViewById<View>(R.id.button).visibility })
        pending.findViewById<EditText>(R.id.editText).setText(paid.lowercase())
        waitUntil { rows(recycler).map { it.text(R.id.code) } == listOf(paid) }
        assertEquals(View.VISIBLE, rows(recycler)[0].findViewById<View>(R.id.button).visibility)
    }

    @Test
    fun tripsThatCannotBeReadSayWhy() {
        val url = Backend.url
        try {
            // The connection drops once the user is in.
            val dashboard = openTrips { System.setProperty("backend.url", "http://127.0.0.1:9/") }
            val pending = page<BookingPendingFragment>(dashboard, 0)
            waitUntil { pending.findViewById<View>(R.id.progress).visibility == View.GONE }
            assertEquals("Não foi possível carregar os dados, tente novamente mais tarde", snackbar(dashboard))
        } finally {
            System.setProperty("backend.url", url)
        }
    }

    @Test
    fun finishedTripsHoldOnlyCanceledAndFinishedOnes() {
        val dashboard = openTrips()
        val finished = page<BookingFinishedFragment>(dashboard, 1)
        val recycler = finished.recycler()
        waitUntil { rows(recycler).any { "4HT8LZ" in texts(it) } }
        assertTrue(rows(recycler).none { "7Q2K9M" in texts(it) })
        assertTrue(rows(recycler).all { it.text(R.id.status) in listOf("Finalizada", "Cancelada") })
        finished.findViewById<EditText>(R.id.editText).setText("4ht8")
        waitUntil { rows(recycler).map { it.text(R.id.code) } == listOf("4HT8LZ") }
        rows(recycler)[0].findViewById<View>(R.id.button).performClick()
        assertEquals("4HT8LZ", shadowOf(dashboard).nextStartedActivity.getStringExtra("code"))
    }

    @Test
    fun walletShowsTheBalanceAndEntriesNewestFirst() {
        val wallet = page<WalletFragment>(openTrips(), 3)
        waitUntil { rows(wallet.recycler()).size >= 3 }
        val entries = rows(wallet.recycler()).map { row -> listOf(R.id.description, R.id.price, R.id.date).map { row.text(it) } }
        // The seeded entries come last, the newest of them first.
        assertEquals(listOf(listOf("Créditos usados na reserva 4HT8LZ", "R$ -30,00", "01/04/2024"), listOf("Cancelamento da reserva 7Q2K9M", "R$ 45,50", "01/03/2024"),
            listOf("Indicação de amigo", "R$ 20,00", "01/02/2024")), entries.takeLast(3))
        // The balance is the sum of the entries.
        waitUntil { wallet.text(R.id.walletValue).startsWith("R$") }
        assertEquals(entries.sumOf { money(it[1]) }, money(wallet.text(R.id.walletValue)), 0.001)
    }

    /** Picks a city in FindActivity as a user does; its result goes back to [create]. */
    private fun pick(create: CreateGroupActivity, field: Int, typed: String, shown: String) {
        create.findViewById<View>(field).performClick()
        val started = shadowOf(create).nextStartedActivityForResult
        val find = launch(FindActivity::class.java, started.intent)
        find.findViewById<EditText>(R.id.search).setText(typed)
        val recycler = find.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { rows(recycler).map { texts(it) } == listOf(listOf(shown)) }
        rows(recycler)[0].findViewById<View>(R.id.layout).performClick()
        shadowOf(create).receiveResult(started.intent, shadowOf(find).resultCode, shadowOf(find).resultIntent)
        assertEquals(shown, create.text(field))
    }

    private fun date(create: CreateGroupActivity, day: LocalDate) {
        create.findViewById<View>(R.id.initial).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { create.text(R.id.initial) == day.format(DateTimeFormatter.ofPattern("dd/MM/yy")) }
    }

    private fun send(create: CreateGroupActivity, expected: String) {
        create.findViewById<View>(R.id.send).performClick()
        waitDrawn { snackbar(create) == expected }
        // As a user reads it: the message goes before the next try.
        waitDrawn(100) { snackbar(create) == null }
    }

    @Test
    fun newCustomerSeesEmptyStatesAndSendsASuggestionThatIsListed() {
        val dashboard = openTrips(newAccount().first)
        val empty = { view: View -> waitUntil { view.findViewById<View>(R.id.noCity).isShown } }
        empty(page<BookingPendingFragment>(dashboard, 0))
        empty(page<BookingFinishedFragment>(dashboard, 1))
        empty(page<WalletFragment>(dashboard, 3))
        val groups = page<BookingGroupsFragment>(dashboard, 2)
        waitUntil { groups.findViewById<View>(R.id.createGroup).isShown }
        groups.findViewById<View>(R.id.createGroup).performClick()
        val create = launch(CreateGroupActivity::class.java, shadowOf(dashboard).nextStartedActivity)
        // Cities the app does not sell yet may be suggested.
        pick(create, R.id.departure, "Foz", "Foz do Iguaçu, PR")
        pick(create, R.id.arrival, "ouro p", "Ouro Preto, MG")
        date(create, LocalDate.now().plusDays(30))
        create.findViewById<EditText>(R.id.quantity).setText("12")
        create.findViewById<EditText>(R.id.ps).setText("Excursão da escola")
        create.findViewById<View>(R.id.send).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Sugestão enviada!" }
        assertEquals(DashboardActivity::class.java.name, shadowOf(create).nextStartedActivity.component?.className)

        val recycler = groups.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { rows(recycler).size == 1 }
        assertEquals(listOf("Em análise", "Foz do Iguaçu, PR", "Ouro Preto, MG"), listOf(R.id.status, R.id.destination, R.id.toCity).map { rows(recycler)[0].text(it) })
        assertEquals(View.GONE, groups.findViewById<View>(R.id.createGroup).visibility)
    }

    @Test
    fun eachMissingOrWrongFieldIsRefusedWithItsMessage() {
        openTrips()
        val create = launch(CreateGroupActivity::class.java)
        send(create, "Local de partida obrigatória")
        pick(create, R.id.departure, "curi", "Curitiba, PR")
        send(create, "Local de chegada obrigatória")
        pick(create, R.id.arrival, "joinv", "Joinville, SC")
        send(create, "Data inicial obrigatória")
        // The stored settings ask for 7 days ahead and 10 seats at least.
        date(create, LocalDate.now().plusDays(3))
        send(create, "Quantidade obrigatória")
        create.findViewById<EditText>(R.id.quantity).setText("9")
        send(create, "Mínimo de passageiros deve ser 10")
        create.findViewById<EditText>(R.id.quantity).setText("10")
        send(create, "A sugestão deve ter mais de 7 dias da data atual")
        // A valid suggestion that the backend refuses: the session's token is no longer accepted.
        date(create, LocalDate.now().plusDays(30))
        SharedPref(create).put("TOKEN", "expirado")
        send(create, "Não foi possível criar a viagem, tente novamente")
    }
}
