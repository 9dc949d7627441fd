package br.com.eldatec.search.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.eldatec.R
import br.com.eldatec.core.api.out.SeatOut
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.core.domain.PassengerSeat
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.core.domain.PassengerTripBought
import br.com.eldatec.core.domain.Seat
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.search.presentation.view.custom.SeatAdapter
import br.com.eldatec.search.presentation.view.custom.SeatPassengerAdapter
import br.com.eldatec.search.presentation.viewmodel.SeatViewModel

import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.seat_activity.*

/**
 * Seat choice. From PassengersActivity (extras tripGoingId, tripReturnId with 0 for one way, and
 * passengers as ArrayList<Passenger>) each leg of the trip is chosen in turn, then BookingActivity
 * opens with the passengers and their seats. From TripDetailsActivity (fromDetails true, tripId,
 * code and passengers as a list of PassengerTripBought) the new seats of a bought booking are
 * saved.
 */
@AndroidEntryPoint(BaseActivity::class)
class SeatActivity : Hilt_SeatActivity() {

    private val viewModel: SeatViewModel by viewModels()

    lateinit var seatAdapter: SeatAdapter
    lateinit var passengerAdapter: SeatPassengerAdapter

    // Filled leg by leg; the same list goes to BookingActivity.
    var passengers = ArrayList<PassengerSelected>()
    var goingId = 0L
    var returnId = 0L

    var fromDetails = false
    var tripId = 0L
    var code = ""

    // Deck maps present (0..7, see SeatViewModel.getItemsNotNull) and the legs they make up, map / 2:
    // 0 going, 1 going connection, 2 return, 3 return connection.
    var items: MutableList<Int> = mutableListOf()
    var legs: List<Int> = listOf()
    var leg = 0
    var secondDecker = false

    companion object {
        val LEG_TITLES = listOf("Ida", "Ida - conexão", "Volta", "Volta - conexão")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.seat_activity)
        setSupportActionBar(toolbarSeat)
        supportActionBar?.title = ""
        toolbarSeat.setNavigationOnClickListener { onBackPressed() }
        recyclerPassengers.layoutManager = LinearLayoutManager(this)

        observers()
        listeners()
        showLoader()

        intent.extras?.let {
            fromDetails = it.getBoolean("fromDetails")
            if (fromDetails) {
                tripId = it.getLong("tripId")
                code = it.getString("code") ?: ""
                it.getParcelableArrayList<PassengerTripBought>("passengers")?.forEach { bought ->
                    passengers.add(PassengerSelected(Passenger(id = bought.passengerId, name = bought.name), seatNumberDepart = bought.seatNumber, deckerDepart = bought.decker))
                }
                legTitle.text = "Escolha os novos assentos"
                next.text = "Salvar"
                showPassengers(0)
                // Tells whether the bus has a second decker.
                viewModel.getTrip(this, tripId)
                showDeck(false)
            } else {
                goingId = it.getLong("tripGoingId")
                returnId = it.getLong("tripReturnId")
                it.getParcelableArrayList<Passenger>("passengers")?.forEach { passenger ->
                    passengers.add(PassengerSelected(passenger))
                }
                viewModel.seatMap(goingId, returnId.takeIf { id -> id != 0L })
            }
        }
    }

    private fun observers() {
        viewModel.currentItem.observe(this) {
            items = it
            legs = it.map { index -> index / 2 }.distinct()
            if (legs.isEmpty()) noSeatMap() else showLeg(0)
        }
        viewModel.noContent.observe(this) {
            noSeatMap()
        }
        // A deck missing from the map arrives as null.
        viewModel.seats.observe(this) { seats: MutableList<Seat>? ->
            hideLoader()
            if (seats == null) noSeatMap() else populate(seats)
        }
        viewModel.showSecondDeckerButton.observe(this) {
            deckSwitch.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.success.observe(this) {
            hideLoader()
            Toast.makeText(this, "Assentos alterados com sucesso", Toast.LENGTH_SHORT).show()
            finish()
        }
        viewModel.error.observe(this) {
            hideLoader()
            next.isEnabled = true
            Snackbar.make(layout, "Não foi possível alterar os assentos", Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun listeners() {
        deckSwitch.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked && (checkedId == R.id.secondDeck) != secondDecker) showDeck(checkedId == R.id.secondDeck)
        }
        next.setOnClickListener {
            when {
                fromDetails -> save()
                // Every passenger needs a seat on this leg before going on.
                legs.isNotEmpty() && passengers.any { seat(it).first == 0 } ->
                    Snackbar.make(layout, "Escolha a poltrona de cada passageiro", Snackbar.LENGTH_SHORT).show()
                leg < legs.size - 1 -> showLeg(leg + 1)
                else -> booking()
            }
        }
    }

    private fun showLeg(position: Int) {
        leg = position
        val current = legs[leg]
        legTitle.text = LEG_TITLES[current]
        next.text = if (leg < legs.size - 1) "Próximo" else "Continuar"
        // The deck switch shows when both decks of this leg have a map.
        deckSwitch.visibility = if (items.contains(current * 2) && items.contains(current * 2 + 1)) View.VISIBLE else View.GONE
        showPassengers(current)
        showDeck(!items.contains(current * 2))
    }

    // Each leg starts a new round: the first passenger without a seat takes the next seat tapped.
    private fun showPassengers(current: Int) {
        passengers.forEach { it.selected = false }
        passengerAdapter = SeatPassengerAdapter(current % 2 == 1, current >= 2)
        passengerAdapter.addItems(passengers)
        recyclerPassengers.adapter = passengerAdapter
        passengerAdapter.notifyDataSetChanged()
    }

    private fun showDeck(second: Boolean) {
        secondDecker = second
        deckSwitch.check(if (second) R.id.secondDeck else R.id.firstDeck)
        showLoader()
        if (fromDetails) {
            viewModel.getSeats(this, tripId, if (second) 2 else 1)
        } else {
            viewModel.setUpSeats(legs[leg] * 2 + if (second) 1 else 0)
        }
    }

    private fun populate(seats: MutableList<Seat>) {
        msg.visibility = View.GONE
        recyclerSeats.visibility = View.VISIBLE
        next.isEnabled = true
        // One grid column per seat column, plus the aisle.
        val columns = viewModel.leftSideCount(seats) + viewModel.rightSideCount(seats) + 1
        seatAdapter = SeatAdapter(false, viewModel.rows(seats), columns) { number -> selectSeat(number) }
        recyclerSeats.layoutManager = GridLayoutManager(this, columns)
        recyclerSeats.adapter = seatAdapter
        seatAdapter.updateSeats(seats, columns)
        // Seats already chosen on this deck show as chosen again.
        passengers.forEach { passenger ->
            seatOnDeck(passenger).takeIf { it > 0 }?.let { seatAdapter.setToSelect(it, key(passenger)) }
        }
    }

    // Without a seat map there is nothing to choose: a booking goes on with no seats.
    private fun noSeatMap() {
        hideLoader()
        msg.visibility = View.VISIBLE
        recyclerSeats.visibility = View.GONE
        next.isEnabled = !fromDetails
        if (!fromDetails) {
            legs = listOf()
            next.text = "Continuar"
        }
    }

    private fun selectSeat(number: Int) {
        // A seat already held by one of the passengers stays with them.
        if (passengers.any { seatOnDeck(it) == number }) return
        val passenger = passengers.firstOrNull { !it.selected } ?: return
        passengerAdapter.setSeat(number, passenger.passenger.id, secondDecker)
        seatAdapter.setToSelect(number, key(passenger))
    }

    // Seat number and decker of the passenger on the leg shown; 0 when none.
    private fun seat(passenger: PassengerSelected): Pair<Int, Int> =
        when (legs.getOrElse(leg) { 0 }) {
            1 -> passenger.seatNumberDepartConnection to passenger.deckerDepartConnection
            2 -> passenger.seatNumberReturn to passenger.deckerReturn
            3 -> passenger.seatNumberReturnConnection to passenger.deckerReturnConnection
            else -> passenger.seatNumberDepart to passenger.deckerDepart
        }

    private fun seatOnDeck(passenger: PassengerSelected): Int {
        val (number, decker) = seat(passenger)
        return if ((decker == 2) == secondDecker) number else 0
    }

    // Marks the passenger's seat in the SeatAdapter; it never equals a seat number.
    private fun key(passenger: PassengerSelected) = "P${passenger.passenger.id}"

    private fun booking() {
        val intent = Intent(this, BookingActivity::class.java)
        intent.putParcelableArrayListExtra(BookingActivity.SELECTED_ITEMS, passengers)
        intent.putExtra("tripGoingId", goingId)
        intent.putExtra("tripReturnId", returnId)
        startActivity(intent)
    }

    // One seat per passenger, in the order the booking lists them.
    private fun save() {
        showLoader()
        next.isEnabled = false
        val seats = passengers.map { PassengerSeat(it.seatNumberDepart, it.deckerDepart) }
        viewModel.saveSeats(this, listOf(SeatOut(seats, code)))
    }
}
