/*
 * Shows one purchased trip and lets the user act on its booking. onCreate builds the adapters,
 * asks the view model for the cancellation text, reads the trip from the "item" extra, fills the
 * screen and wires the buttons, then subscribes to the view model. load stores the booking code
 * and trip id in fields, and the click listeners read them later. The view model's results come
 * back through observers that update totals, the status badge and button visibility. A cancel or
 * refund result can also send the user to the dashboard.
 */
package br.com.eldatec.trips.presentation.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.common.TripStopHelper
import br.com.eldatec.core.domain.PassengerTripBought
import br.com.eldatec.core.domain.Status
import br.com.eldatec.core.domain.Stop
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.domain.booking.BookingPassenger
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.pix.PixActivity
import br.com.eldatec.search.presentation.view.SeatActivity
import br.com.eldatec.trips.presentation.view.custom.PassengerAdapter
import br.com.eldatec.trips.presentation.view.custom.StopAdapter
import br.com.eldatec.trips.presentation.viewmodel.TripDetailsViewModel

import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.trip_details_activity.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

import timber.log.Timber

@AndroidEntryPoint(AppCompatActivity::class)
class TripDetailsActivity : Hilt_TripDetailsActivity() {

    lateinit var adapter: StopAdapter
    lateinit var passengerAdapter: PassengerAdapter
    private val viewModel: TripDetailsViewModel by viewModels()
    /**
     * True when the trip has a non-zero idEucatur; set by load.
     */
    var eucatur: Boolean = false
    /**
     * Booking code. It stays empty, and id stays 0, when no "item" extra arrives. The cancel,
     * ticket, seat and map actions then pass these defaults on.
     */
    var code = ""
    var id = 0L
    var departureTime = 0L
    /**
     * Cancellation text from the view model, shown as the confirm dialog's message. It stays empty
     * until cancellationMessage emits.
     */
    var msg = ""
    var passengers: List<PassengerTripBought> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setUp must run before load, because load fills passengerAdapter, a lateinit that would
        // throw if not yet created.
        setContentView(br.com.eldatec.R.layout.trip_details_activity)
        setSupportActionBar(toolbarDetails)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setUp()
        // Requested early so msg is usually filled before the user taps cancel.
        viewModel.getCancellationMessage(this)

        intent?.extras?.let {
            val trip = it.getParcelable<TripBought>("item")
            trip?.let {
                load(trip)
                listeners(trip)
            }
        }

        // Subscribing after load still delivers the getTrip results, since LiveData hands an
        // active observer its latest value.
        observers()
    }

    /**
     * Each listener captures the trip, but most actions read the code and id fields at click time.
     */
    private fun listeners(trip: TripBought) {
        pixDetails.setOnClickListener {
            startActivity<PixActivity>(
                "id" to trip.id,
                "pixQrcode" to trip.pixQrcode,
                "pixQrcodeBase64" to trip.pixQrcodeBase64
            )
        }

        cancel.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Deseja realmente cancelar a reserva?")
            builder.setMessage(msg)
            // Not cancelable, so only the Sim or Não button closes the dialog.
            builder.setCancelable(false)
                .setPositiveButton("Sim") { dialog, _ ->
                    Analytics.log(this, "CANCEL_BOOKING")
                    dialog.dismiss()
                    // The progress indicator stays visible until canceled or errorCanceled emits.
                    // Both observers hide it.
                    progressCancel.visibility = View.VISIBLE
                    viewModel.cancel(this, code)
                }
                .setNegativeButton("Não") { dialog, _ ->
                    dialog.cancel()
                }
            builder.create().show()
        }
        ticket.setOnClickListener {
            Analytics.log(this, "DETAIL_TICKET")
            startActivity<TicketActivity>("code" to code)
        }

        // fromDetails tells SeatActivity it was opened for an existing booking, along with the
        // current passenger list.
        // The passengers go as a parcelable list; as a serializable they could not be written.
        seats.setOnClickListener {
            val intent = Intent(this, SeatActivity::class.java)
            intent.putExtra("tripId", id)
            intent.putExtra("code", code)
            intent.putParcelableArrayListExtra("passengers", ArrayList(passengers))
            intent.putExtra("fromDetails", true)
            startActivity(intent)
        }
        tripLocation.setOnClickListener {
            Timber.i(id.toString())
            startActivity<MapActivity>("tripId" to id)
        }
    }

    private fun observers() {
        viewModel.cancellationMessage.observe(this, Observer { msg = it })
        viewModel.byPassengerValue.observe(this, Observer { value ->
            value?.let { byPassengerTotal.text = MoneyHelper.money(it) }
        })
        viewModel.totalValue.observe(this, Observer { value ->
            value?.let { totalValue.text = MoneyHelper.money(it) }
        })
        // The progress is hidden on any emission, but only true shows the toast and removes the
        // cancel button.
        viewModel.canceled.observe(this) {
            progressCancel.visibility = View.GONE
            if (it == true) {
                Toast.makeText(this, "Reserva cancelada e o valor foi estornado", Toast.LENGTH_SHORT).show()
                cancel.visibility = View.GONE
            }
        }
        // A true refund leaves this screen and opens the dashboard.
        viewModel.refunded.observe(this) {
            if (it == true) {
                Toast.makeText(this, "Reserva estornada", Toast.LENGTH_SHORT).show()
                startActivity<DashboardActivity>()
            }
        }
        viewModel.errorCanceled.observe(this) {
            progressCancel.visibility = View.GONE
            // The snackbar appears only for a non-null error message, attached to the layout view.
            it?.let {
                Snackbar.make(findViewById(br.com.eldatec.R.id.layout), it, Snackbar.LENGTH_SHORT).show()
            }
        }
        viewModel.statusTrip.observe(this) { statusId ->
            statusId?.let { loadStatus(it) }
        }
    }

    /**
     * A null trip leaves every field at its default and the screen unfilled. Passengers are copied
     * into a field so the seat action can forward them.
     */
    private fun load(tripBought: TripBought?) {
        tripBought?.let {
            eucatur = tripBought.trip.idEucatur != 0L
            departureTime = tripBought.trip.etd
            passengers = it.passengers
            populatePassengers(passengers)
            id = tripBought.tripId
            // A refunded booking loses both the cancel and seat buttons up front, before any
            // status arrives.
            hideCancelIfNecessary(tripBought.refunded)
            code = tripBought.bookingCode
            city.text = tripBought.trip.arrival.city.name
            // Quoted parts of the pattern are literal text, so the weekday and day are joined by
            // ", " and the day and month by " de ".
            date.text = DateHelper.format(tripBought.trip.etd, "EEEE', 'dd' de 'MMM")
            busType.text = tripBought.trip.bus.busType.name
            organize(tripBought.trip.tripsStop as ArrayList<Stop>, tripBought)
            // Asks for the trip's current status by booking code. The result arrives through
            // statusTrip and loadStatus.
            viewModel.getTrip(this, tripBought.bookingCode)
        }
    }

    private fun hideCancelIfNecessary(refunded: Boolean) {
        if (refunded) {
            cancel.visibility = View.GONE
            seats.visibility = View.GONE
        }
    }

    /**
     * Maps a status id to badge color, text and which buttons stay visible. PAGA and ABERTA both
     * show the pending badge plus the confirm advice. CONFIRMADA, ONIBUS_CHEIO and GRUPO_FECHADO
     * show the confirmed badge. Both cancel states show the danger badge and hide cancel.
     * AGUARDANDO_PAGAMENTO shows the Pix button and hides cancel, ticket and map. Any other id
     * leaves the views as they were.
     */
    private fun loadStatus(statusId: Int) {
        if (statusId == Status.PAGA.id) {
            status.backgroundResource = br.com.eldatec.R.color.pending
            status.text = getString(br.com.eldatec.R.string.trip_pending)
            status.visibility = View.VISIBLE
            confirmAdvise.visibility = View.VISIBLE
        } else if (statusId == Status.ABERTA.id) {
            status.backgroundResource = br.com.eldatec.R.color.pending
            status.text = getString(br.com.eldatec.R.string.trip_pending)
            status.visibility = View.VISIBLE
            confirmAdvise.visibility = View.VISIBLE
        } else if (statusId == Status.CONFIRMADA.id) {
            status.backgroundResource = br.com.eldatec.R.color.confirm_ok
            status.text = getString(br.com.eldatec.R.string.trip_confirm)
            status.visibility = View.VISIBLE
        } else if (statusId == Status.ONIBUS_CHEIO.id) {
            status.backgroundResource = br.com.eldatec.R.color.confirm_ok
            status.text = getString(br.com.eldatec.R.string.trip_confirm)
            status.visibility = View.VISIBLE
        } else if (statusId == Status.GRUPO_FECHADO.id) {
            status.backgroundResource = br.com.eldatec.R.color.confirm_ok
            status.text = getString(br.com.eldatec.R.string.trip_confirm)
            status.visibility = View.VISIBLE
        } else if (statusId == Status.CANCELADA.id || statusId == Status.CANCELADA_CLIENTE.id) {
            status.backgroundResource = br.com.eldatec.R.color.danger
            status.text = getString(br.com.eldatec.R.string.trip_canceled)
            status.visibility = View.VISIBLE
            cancel.visibility = View.GONE
        } else if (statusId == Status.AGUARDANDO_PAGAMENTO.id) {
            pixDetails.visibility = View.VISIBLE
            status.backgroundResource = br.com.eldatec.R.color.pending
            status.text = getString(br.com.eldatec.R.string.trip_waiting_payment)
            status.visibility = View.VISIBLE
            cancel.visibility = View.GONE
            ticket.visibility = View.GONE
            tripLocation.visibility = View.GONE
        }
    }

    private fun loadRefund(refunded: Boolean) {
        if (refunded) {
            cancel.visibility = View.GONE
        }
    }

    /**
     * Passes the stop list with the departure and arrival details and times to TripStopHelper to
     * build the displayed stop list. Nothing is shown when it returns null.
     */
    private fun organize(list: ArrayList<Stop>, trip: TripBought) {
        val items = TripStopHelper.organize(
            list, trip.id, trip.trip.departure.name,
            trip.trip.departure.id, trip.trip.departure.address,
            trip.trip.departure.city, trip.trip.departure.latitude,
            trip.trip.departure.longitude, trip.trip.etd, trip.trip.arrival.id,
            trip.trip.arrival.name, trip.trip.arrival.address,
            trip.trip.arrival.city, trip.trip.arrival.latitude,
            trip.trip.arrival.longitude, trip.trip.eta
        )
        items?.let {
            populate(items)
        }
    }

    /**
     * isAlpha false dims the image to 0.1 opacity, and true restores it to full opacity.
     */
    private fun setAlpha(imageView: ImageView, isAlpha: Boolean) {
        if (!isAlpha) {
            imageView.alpha = 0.1f
        } else {
            imageView.alpha = 1f
        }
    }

    private fun setUp() {
        recycler.layoutManager = LinearLayoutManager(this)
        // Opens Google Maps navigation to the tapped stop
        adapter = StopAdapter { lat, lng ->
            val uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${"$lat,$lng"}&travelmode=driving&dir_action=navigate")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.google.android.apps.maps")
            startActivity(intent)
        }
        // recyclerPassenger is null-checked here and in populatePassengers, so a layout without it
        // still gets the adapter created.
        recyclerPassenger?.layoutManager = LinearLayoutManager(this)
        passengerAdapter = PassengerAdapter()
    }

    private fun populate(array: ArrayList<Stop>) {
        // Items are added through addItems and then the whole list is redrawn. The adapter is
        // attached only if the recycler view exists.
        adapter.addItems(array)
        if (recycler != null) recycler.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun populatePassengers(array: List<PassengerTripBought>) {
        // Copies each passenger's name, id and seat and deck numbers, including the connection
        // seat and deck, into the BookingPassenger rows the adapter shows.
        val items = array.map {
            BookingPassenger(
                it.name,
                it.passengerId,
                it.seatNumber,
                it.decker,
                it.seatNumberConnection,
                it.deckerConnection
            )
        }
        passengerAdapter.addItems(items as ArrayList<BookingPassenger>)
        if (recyclerPassenger != null) recyclerPassenger.adapter = passengerAdapter
        passengerAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow goes back, and the result of super is still returned for every item.
            android.R.id.home -> super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
