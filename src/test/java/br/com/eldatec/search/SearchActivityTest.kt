/*
 * Robolectric tests drive the trip search screen against the test backend, from the opened intent
 * down to single trip cards. Private helpers do the repeated steps. One builds the launch intent.
 * One finds a day's list fragment among the activity's fragments. One waits until a set number of
 * cards is drawn, and one reads the title of a card's info dialog. A test then reads as a user
 * flow: open a search, get the day page, inspect its cards, tap, and check the next started
 * activity. Each test searches a different day offset, and the session and database are cleared
 * around every test.
 */
package br.com.eldatec.search

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.Backend
import br.com.eldatec.R
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.clearDatabase
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.login.presentation.view.LoginActivity
import br.com.eldatec.search.presentation.view.GoingFragment
import br.com.eldatec.search.presentation.view.PassengersActivity
import br.com.eldatec.search.presentation.view.SearchActivity
import br.com.eldatec.snackbar
import br.com.eldatec.text
import br.com.eldatec.waitDrawn
import br.com.eldatec.waitUntil
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** A day [plus] days from today, as the search takes it ("dd/MM/yy"). */
private fun searchDay(plus: Int): String = DateHelper.format(System.currentTimeMillis() + plus * 86_400_000L, "dd/MM/yy")

/** SearchActivity as the home search opens it (city names given). */
private fun search(from: Long, to: Long, going: String, back: String = ""): SearchActivity {
    Backend.url
    // Tests that pass no return date expect a one-way screen, with switchTrip gone. City names
    // come straight from the "departure" and "arrival" extras, which is why the first search test
    // reads "Origem".
    return launch(SearchActivity::class.java, Intent().putExtra("departureId", from).putExtra("arrivalId", to)
        .putExtra("departure", "Origem").putExtra("arrival", "Destino").putExtra("dateInitial", going).putExtra("dateFinal", back))
}

/** Waits like waitUntil, letting the clock run a frame each time, so that views are laid out and drawn. */
/** The list page of [day] (outbound or return). */
private fun page(screen: SearchActivity, day: String, going: Boolean = true): Fragment {
    // A page matches by type and by its "day" argument. Outbound pages are GoingFragment
    // instances. With going = false, any other fragment whose "day" equals the one asked for
    // counts as a return page.
    fun find() = screen.supportFragmentManager.fragments.firstOrNull { (it is GoingFragment) == going && it.arguments?.getString("day") == day }
    // The pager creates its pages lazily, so the helper waits until the wanted page exists. find()
    // runs again afterwards because the result found during the wait is not kept.
    waitDrawn { find() != null }
    return find()!!
}

/** The trip cards a page shows, once [count] of them are listed. */
private fun cards(page: Fragment, count: Int): List<View> {
    val recycler = page.requireView().findViewById<RecyclerView>(R.id.recycler)
    // This waits for exactly count children, so asking for 2 blocks until both cards are laid out.
    // The tall screen in the class config keeps every card of a day on screen, so none is recycled
    // away.
    waitDrawn { recycler.childCount == count }
    // Children come back in layout order, which the tests treat as list order (for example 08:00
    // before 22:30).
    return recycler.children.toList()
}

/** The title of the info dialog a card's info icon opens. */
private fun info(card: View): String {
    card.findViewById<View>(R.id.info).performClick()
    // ShadowAlertDialog keeps the latest dialog shown, so this reads the dialog the click above
    // just opened.
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()
}

/**
 * Parses Brazilian currency text. "R$ 1.234,56" loses its prefix to become "1.234,56", drops the
 * thousands dots to become "1234,56", then swaps the comma for a dot and parses as 1234.56.
 */
private fun money(text: String): Double = text.removePrefix("R$ ").replace(".", "").replace(",", ".").toDouble()

// A tall screen, so that a day's cards are all laid out at once.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SearchActivityTest {

    // The signed-in user and Room's database live for the JVM: each test starts and ends logged out.
    @Before
    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        clearDatabase()
    }

    @Test
    fun deepLinkOpensSearchWithCityNamesAndSevenDaysAroundTheDate() {
        Backend.url
        val going = searchDay(20)
        val back = searchDay(23)
        // The path carries the departure id, the arrival id, then the outbound and return dates.
        // Slashes in each date become dashes so that each date stays a single path segment.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/1/4/${going.replace("/", "-")}/${back.replace("/", "-")}"))
        // The dashboard handles the link by starting another activity. nextStartedActivity only
        // records that intent, so the next line launches it itself.
        val started = shadowOf(launch(DashboardActivity::class.java, link)).nextStartedActivity
        val screen = launch(SearchActivity::class.java, started)

        // The city names are looked up from ids 1 and 4 and arrive asynchronously, hence the wait
        // rather than a direct assert.
        waitUntil { screen.text(R.id.departureCity) == "São Paulo" && screen.text(R.id.arrivalCity) == "Curitiba" }
        assertEquals("Ida $going  •  Volta $back", screen.text(R.id.dates))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.switchTrip).visibility)
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(7, tabs.tabCount)
        // Seven tabs with index 3 selected put the searched date in the middle, with three days on
        // each side.
        assertEquals(3, tabs.selectedTabPosition)
        val date = DateHelper.formatToLong(going, "dd/MM/yy")
        assertEquals(DateHelper.nowDayOfWeek(0, date) + DateHelper.format(date, "dd/MM"), tabs.getTabAt(3)!!.text)
        // Tab 0 is three days before the outbound date, and the date sits on the second line of
        // its label. With an outbound 20 days ahead, tab 0 shows the day 17 days ahead.
        assertEquals(DateHelper.format(date - 3 * 86_400_000L, "dd/MM"), tabs.getTabAt(0)!!.text!!.lines()[1])
    }

    @Test
    fun listsTheDaysTripsFromTheBackendAndFromThePartner() {
        val day = searchDay(21)
        val screen = search(1, 4, day)
        assertEquals("Origem", screen.text(R.id.departureCity))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.switchTrip).visibility)
        // Route 1 to 4 yields two backend trips for the day, listed by departure time.
        val trips = cards(page(screen, day), 2)
        assertEquals(listOf("08:00", "22:30"), trips.map { it.text(R.id.hourDeparture) })
        assertEquals("Rodoferroviária de Curitiba", trips[0].text(R.id.arrivalLocal))
        val list = page(screen, day).requireView()
        // The partner query finishes when its loader hides. msgGroup is only checked after that,
        // so the check cannot pass before the partner results are in.
        waitUntil { list.findViewById<View>(R.id.integrationLoader).visibility == View.GONE }
        assertEquals(View.GONE, list.findViewById<View>(R.id.msgGroup).visibility)

        // São Paulo -> Londrina runs only through the partner: its trips come from integrations.
        val partner = search(1, 10, day)
        // This route has no backend trips, so the single card must come from the integration
        // results.
        val found = cards(page(partner, day), 1)[0]
        assertEquals("21:15", found.text(R.id.hourDeparture))
        assertEquals("Terminal Rodoviário Barra Funda", found.text(R.id.departureLocal))
        assertEquals(View.GONE, page(partner, day).requireView().findViewById<View>(R.id.msgGroup).visibility)
    }

    @Test
    fun dayWithoutTripsOffersAGroupAndOfflineShowsNoInternet() {
        val day = searchDay(22)
        val screen = search(2, 4, day)
        val list = page(screen, day).requireView()
        // The empty-day state shows once the page finishes loading, so the test waits for the
        // create-group button before checking the rest.
        waitUntil { list.findViewById<View>(R.id.createGroup).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.msgGroup).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.integrationLoader).visibility)
        list.findViewById<Button>(R.id.createGroup).performClick()
        // The button hands the search over to group creation by starting CreateGroupActivity.
        assertEquals(CreateGroupActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network on the shadowed ConnectivityManager, the next search below sees
        // itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = page(search(1, 4, day), day).requireView()
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.noInternet).visibility)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.noInternetIcon).visibility)
        // Offline, the page shows the no-internet views and lists no cards at all.
        assertEquals(0, offline.findViewById<RecyclerView>(R.id.recycler).childCount)
    }

    @Test
    fun returnTripsRunTheOtherWayAndNeedAnOutboundFirst() {
        val going = searchDay(24)
        val back = searchDay(26)
        val screen = search(1, 4, going, back)
        assertEquals("Ida $going  •  Volta $back", screen.text(R.id.dates))
        // Switching to the return leg swaps the visible pager. The tab position stays at 3, so the
        // return date is also centred.
        screen.findViewById<Button>(R.id.buttonReturn).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.viewpagerReturn).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.viewpagerGoing).visibility)
        assertEquals(3, screen.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)

        val trips = cards(page(screen, back, going = false), 2)
        assertEquals(listOf("09:00", "23:00"), trips.map { it.text(R.id.hourDeparture) })
        // The return list runs in the other direction, so its first trip departs from the Curitiba
        // station where outbound trips arrive.
        assertEquals("Rodoferroviária de Curitiba", trips[0].text(R.id.departureLocal))
        trips[0].findViewById<Button>(R.id.booking).performClick()
        // Picking a return trip before any outbound is refused with a snackbar and starts no
        // activity.
        assertEquals(screen.getString(R.string.select_going), snackbar(screen))
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun pickedTripsGoThroughTheLoginGateToThePassengers() {
        // Logged out, one way: the login opens with the trip and then leads to the passengers.
        val day = searchDay(25)
        val screen = search(1, 4, day)
        // Booking while logged out sends the user to LoginActivity, carrying the picked trip id as
        // "tripGoingId".
        cards(page(screen, day), 2)[1].findViewById<Button>(R.id.booking).performClick()
        val gate = shadowOf(screen).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, gate.component?.className)
        val tripId = gate.getLongExtra("tripGoingId", 0)
        assertTrue(tripId > 0)
        // The login is run with the gate's extras, so it can pass the trip on to the passengers
        // screen once signed in. It also leaves the user signed in for the round-trip part below.
        val next = shadowOf(logIn(extras = Intent().putExtras(gate.extras!!))).nextStartedActivity
        assertEquals(PassengersActivity::class.java.name, next.component?.className)
        assertEquals(tripId, next.getLongExtra("tripGoingId", 0))

        // Logged in, round trip: the outbound pick moves to the return list, the return pick opens the passengers.
        val back = searchDay(27)
        val round = search(1, 4, day, back)
        cards(page(round, day), 2)[0].findViewById<Button>(R.id.booking).performClick()
        // Logged in, an outbound pick no longer opens the login. It stores idGoing and switches to
        // the return pager instead.
        assertEquals(View.VISIBLE, round.findViewById<View>(R.id.viewpagerReturn).visibility)
        assertTrue(round.idGoing > 0)
        val returns = page(round, back, going = false)
        cards(returns, 2)[1].findViewById<Button>(R.id.booking).performClick()
        // The return pick opens the passengers screen with both the stored outbound id and the new
        // return id.
        val passengers = shadowOf(round).nextStartedActivity
        assertEquals(PassengersActivity::class.java.name, passengers.component?.className)
        assertEquals(round.idGoing, passengers.getLongExtra("tripGoingId", 0))
        assertTrue(passengers.getLongExtra("tripReturnId", 0) > 0)
        // The list is drawn again with the picked trip still marked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("Selecionar", "Selecionada"), cards(returns, 2).map { it.text(R.id.booking) })
    }

    @Test
    fun tripCardShowsLogoTimesPricesSeatsStatusAndStops() {
        val day = searchDay(28)
        val list = page(search(1, 4, day), day)
        // Logged out, the first-trip campaign (10 %) shows its price beside the struck fare.
        waitUntil { cards(list, 2)[0].findViewById<View>(R.id.priceFirstDiscount).visibility == View.VISIBLE }
        val card = cards(list, 2)[0]
        // Picasso hands the logo over in batches after a delay, so the clock has to move.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); card.findViewById<ImageView>(R.id.companyPhoto).drawable != null }
        assertEquals("08:00", card.text(R.id.hourDeparture))
        assertEquals("14:30", card.text(R.id.hourArrival))
        assertEquals("6h", card.text(R.id.duration))
        val price = card.findViewById<TextView>(R.id.price)
        // The campaign price is 90% of the listed fare, formatted the same way. A fare of R$
        // 100,00 should show R$ 90,00 beside it.
        assertEquals(MoneyHelper.money(money(price.text.toString()) * 0.9), card.text(R.id.priceFirstDiscount))
        assertTrue(price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        val max = card.findViewById<TextView>(R.id.maxPrice)
        assertEquals(View.VISIBLE, max.visibility)
        assertTrue(max.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // The struck maximum fare must be above the current fare for the card to read as a
        // reduction.
        assertTrue(money(max.text.toString()) > money(price.text.toString()))
        assertEquals("Vagas disponíveis", card.text(R.id.seatLeft))
        assertEquals("Selecionar", card.text(R.id.booking))
        assertTrue(card.findViewById<Button>(R.id.booking).isEnabled)
        // The info icon explains the status, here a trip that is not yet confirmed.
        assertEquals("Viagem não confirmada", info(card))

        assertEquals("1 Paradas", card.text(R.id.stopTimes))
        val stops = card.findViewById<RecyclerView>(R.id.recyclerStops)
        card.findViewById<View>(R.id.detailsCollapseOrExpand).performClick()
        assertEquals(View.VISIBLE, stops.visibility)
        // Three stop rows for "1 Paradas" means departure, the one stop and arrival, as in the
        // details screen, which lists stops plus two.
        assertEquals(3, stops.adapter!!.itemCount)
        assertEquals("Ver menos", card.text(R.id.detailsCollapseOrExpand))
        // Collapsing goes through a different view (expandOrCollapse) than expanding, and both
        // toggle the same stop list and label.
        card.findViewById<View>(R.id.expandOrCollapse).performClick()
        assertEquals(View.GONE, stops.visibility)
        assertEquals("Ver mais", card.text(R.id.detailsCollapseOrExpand))
    }

    @Test
    fun fullTripIsShownButCannotBePicked() {
        val day = searchDay(29)
        // Route 2 to 3 on this day has one trip with a full bus.
        val screen = search(2, 3, day)
        val card = cards(page(screen, day), 1)[0]
        val booking = card.findViewById<Button>(R.id.booking)
        assertEquals("Lotado", booking.text.toString())
        assertFalse(booking.isEnabled)
        assertEquals("0 vagas disponíveis", card.text(R.id.seatLeft))
        // A full trip shows its zero seat count in the danger colour.
        assertEquals(screen.getColor(R.color.danger), card.findViewById<TextView>(R.id.seatLeft).currentTextColor)
        assertEquals("Viagem com ônibus cheio", info(card))
    }

    @Test
    fun firstTripPriceIsNotShownToAUserWhoHasTravelled() {
        // The default test account has travelled before, per the test name, so it is not offered
        // the first-trip campaign.
        logIn()
        val day = searchDay(30)
        val card = cards(page(search(1, 4, day), day), 2)[0]
        assertEquals(View.GONE, card.findViewById<View>(R.id.priceFirstDiscount).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.firstTripTitle).visibility)
        // Without the campaign the fare is no longer struck through.
        assertEquals(0, card.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
    }
}
