/*
 * Draws one trip card: bind copies the mapped trip's photo, prices, times, places, seat count and
 * stop count into the views, and it wires the booking, details and info clicks. The booking
 * button's look is set in three steps that keep an order. First verifyBg sets it from the selected
 * flag, then handleFullBus runs last so a full or closed trip overrides it, and clicked flips it
 * on each tap by reading the button's own text. The stop list is built only when expanded, and
 * whether it is open is read from the stop list's visibility rather than stored in the trip.
 */
package br.com.eldatec.search.presentation.view.custom

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.eldatec.R
import br.com.eldatec.core.common.PhotoHelper
import br.com.eldatec.core.domain.Status
import br.com.eldatec.core.domain.Stop
import br.com.eldatec.home.presentation.view.mapper.FeatureMapper
import br.com.eldatec.search.presentation.view.mapper.TripMapped
import br.com.eldatec.trips.presentation.view.custom.StopAdapter

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

/**
 * selected receives the trip id and its date string when the booking button of an unselected trip
 * is tapped.
 */
class TripHolder(
    itemView: View,
    val selected: (tripId: Long, date: String) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by configRecycler, which expand calls before populate reads it.
     */
    private lateinit var adapter: StopAdapter

    /**
     * Views are found once when the holder is created; each bind rewrites their content, and any
     * property a bind does not set keeps its last value.
     */
    private val price: AppCompatTextView = itemView.findViewById(R.id.price)
    private val maxPrice: AppCompatTextView = itemView.findViewById(R.id.maxPrice)
    private val hourDeparture: AppCompatTextView = itemView.findViewById(R.id.hourDeparture)
    private val busType: AppCompatTextView = itemView.findViewById(R.id.busTyte)
    private val arrival: AppCompatTextView = itemView.findViewById(R.id.hourArrival)
    private val booking: AppCompatButton = itemView.findViewById(R.id.booking)
    private val seat: AppCompatTextView = itemView.findViewById(R.id.seatLeft)
    private val departureLocal: TextView = itemView.findViewById(R.id.departureLocal)
    private val arrivalLocal: TextView = itemView.findViewById(R.id.arrivalLocal)
    private val duration: TextView = itemView.findViewById(R.id.duration)
    private val expandOrCollapse: ImageView = itemView.findViewById(R.id.expandOrCollapse)
    private val recyclerStops: RecyclerView = itemView.findViewById(R.id.recyclerStops)
    private val detailsCollapseOrExpand: TextView = itemView.findViewById(R.id.detailsCollapseOrExpand)
    private val stopTimes: TextView = itemView.findViewById(R.id.stopTimes)
    private val priceFirstTrip: TextView = itemView.findViewById(R.id.priceFirstDiscount)
    private val firstTripTitle: TextView = itemView.findViewById(R.id.firstTripTitle)

    private val info: ImageView = itemView.findViewById(R.id.info)

    private val companyPhoto: ImageView = itemView.findViewById(R.id.companyPhoto)
    private val cardPhoto: CardView = itemView.findViewById(R.id.cardPhoto)

    fun bind(mapped: TripMapped) {
        PhotoHelper.changePhoto(mapped.companyPhoto, companyPhoto, null, "company", false, cardPhoto)
        verifyBg(mapped.selected)

        // The look is flipped before the callback, and the callback fires only for trips whose
        // mapped selected flag is false, so tapping an already selected trip changes only the
        // button.
        booking.setOnClickListener {
            clicked()
            if (!mapped.selected)
                selected.invoke(mapped.id, mapped.dateTotalbus ?: "")
        }

        if (mapped.showMax) {
            maxPrice.visibility = View.VISIBLE
            // The strike-through flag is ORed in, leaving the other paint flags as they are.
            maxPrice.paintFlags = maxPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            maxPrice.visibility = View.INVISIBLE
        }

        if (mapped.hasFirstTripDiscount) {
            priceFirstTrip.visibility = View.VISIBLE
            price.paintFlags = price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            priceFirstTrip.text = mapped.priceFirstTripDiscount
            firstTripTitle.visibility = View.VISIBLE
        } else {
            priceFirstTrip.visibility = View.GONE
            firstTripTitle.visibility = View.GONE
        }

        // Two entries count as a direct trip, as does a trip without stops. For example, 4
        // entries show "2 Paradas".
        val stops = mapped.stops?.size?.minus(2) ?: 0

        if (stops == 0) {
            stopTimes.text = "Direto"
        } else {
            stopTimes.text = "$stops Paradas"
        }

        detailsCollapseOrExpand.setOnClickListener {
            collapseOrExpand(mapped)
        }
        expandOrCollapse.setOnClickListener {
            collapseOrExpand(mapped)
        }
        maxPrice.text = mapped.maxPrice
        duration.text = mapped.duration

        info.setOnClickListener {
            info(mapped)
        }

        price.text = mapped.price

        hourDeparture.text = mapped.departure
        busType.text = mapped.type
        arrival.text = mapped.arrival

        // The seat text comes from FeatureMapper, while handleSeats only picks its color.
        val seats = FeatureMapper.handleSeats(mapped.seatsAvailable)
        handleSeats(mapped.seatsAvailable)

        seat.text = seats
        departureLocal.text = mapped.departureLocal
        arrivalLocal.text = mapped.arrivalLocal

        // Runs after verifyBg so that a full or closed status replaces the selected or unselected
        // look.
        handleFullBus(mapped.statusId, mapped.selected)
    }

    /**
     * Any status other than confirmed, open or full bus opens a dialog with only the Entendi
     * button and no title or message.
     */
    private fun info(mapped: TripMapped) {
        val builder = AlertDialog.Builder(itemView.context)

        if (mapped.statusId == Status.CONFIRMADA.id) {
            builder.setTitle("Viagem confirmada")
            builder.setMessage("Esta viagem  está confirmada portanto o seu embarque acontecerá no local e horário informado")
        } else if (mapped.statusId == Status.ABERTA.id) {
            builder.setTitle("Viagem não confirmada")
            builder.setMessage("Esta viagem ainda não foi confirmada, mas fique tranquilo você pode fazer sua reserva e caso realmente não seja confirmada você será informado com no mínimo 12 horas de antecedência e o valor será estornado")
        } else if (mapped.statusId == Status.ONIBUS_CHEIO.id) {
            builder.setTitle("Viagem com ônibus cheio")
            builder.setMessage("Viagem com ônibus lotado.\nFique de olho, pode ser que alguém desista e então você poderá fazer sua reserva.")
        }

        builder.setPositiveButton("Entendi", null)
        builder.show()
    }


    /**
     * Five seats or fewer use the danger color; for example 5 seats use danger and 6 use allblack.
     */
    private fun handleSeats(seatAvailable: Int) {
        if (seatAvailable <= 5) {
            this.seat.textColorResource = R.color.danger
        } else {
            this.seat.textColorResource = R.color.allblack
        }
    }

    /**
     * Full bus and closed group both disable the button with the same full style and differ only
     * in label. Other statuses enable it again, and for unselected trips they also reset its label
     * and style.
     */
    private fun handleFullBus(statusId: Int, selected: Boolean) {
        if (statusId == Status.ONIBUS_CHEIO.id) {
            this.booking.text = "Lotado"
            this.booking.textColorResource = R.color.allblack
            this.booking.backgroundResource = R.drawable.button_trip_full
            this.booking.isEnabled = false
            this.booking.isClickable = false
        } else if (statusId == Status.GRUPO_FECHADO.id) {
            this.booking.text = "Fechado"
            this.booking.textColorResource = R.color.allblack
            this.booking.backgroundResource = R.drawable.button_trip_full
            this.booking.isEnabled = false
            this.booking.isClickable = false
        } else {
            // A selected trip keeps the look verifyBg gave it.
            if (!selected) {
                this.booking.text = "Selecionar"
                this.booking.backgroundResource = R.drawable.button_trip
                this.booking.textColorResource = R.color.colorPrimary
            }
            this.booking.isEnabled = true
            this.booking.isClickable = true
        }
    }

    /**
     * Open or closed is read from the stop list's visibility, so each holder tracks it on its own
     * and a rebind leaves it unchanged.
     */
    private fun collapseOrExpand(mapped: TripMapped) {
        if (recyclerStops.visibility == View.VISIBLE) {
            collapse()
        } else {
            expand(mapped)
        }
    }

    /**
     * Each call makes a new layout manager and StopAdapter. Tapping a stop opens driving
     * directions to its latitude and longitude, aimed at the Google Maps app package.
     */
    private fun configRecycler() {
        recyclerStops.layoutManager = LinearLayoutManager(itemView.context)
        adapter = StopAdapter { latitude, longitude ->
            run {
                val gmmIntentUri =
                    Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$latitude,$longitude&travelmode=driving&dir_action=navigate")
                gmmIntentUri?.let {
                    val mapIntent = Intent(
                        Intent.ACTION_VIEW,
                        gmmIntentUri
                    )
                    mapIntent.setPackage("com.google.android.apps.maps")
                    itemView.context.startActivity(mapIntent)
                }

            }
        }

    }

    /**
     * Attaching the adapter after addItems and then notifying makes the list draw the new stops.
     */
    private fun populate(items: ArrayList<Stop>) {
        adapter.addItems(items)
        this.recyclerStops.adapter = adapter
        adapter.notifyDataSetChanged()

    }

    /**
     * configRecycler must run before populate, since populate uses the lateinit adapter it sets.
     * With no stops the list is still shown, with no items added to it.
     */
    private fun expand(mapped: TripMapped) {
        configRecycler()
        mapped.stops?.let {
            populate(it)
        }
        recyclerStops.visibility = View.VISIBLE
        detailsCollapseOrExpand.text = "Ver menos"
        expandOrCollapse.imageResource = R.drawable.ic_collapse
    }

    private fun collapse() {
        recyclerStops.visibility = View.GONE
        detailsCollapseOrExpand.text = "Ver mais"
        expandOrCollapse.imageResource = R.drawable.ic_arrow_fw

    }

    private fun setAlpha(imageView: ImageView, isAlpha: Boolean) {
        if (!isAlpha)
            imageView.alpha = 0.1f
        else
            imageView.alpha = 1.0f
    }

    /**
     * The button's text holds the toggle state: if it reads the selected string it switches to the
     * unselected look, otherwise to the selected one. The mapped trip is not changed.
     */
    private fun clicked() {
        if (booking.text.toString() != itemView.context.getString(R.string.selected)) {
            booking.setBackgroundResource(R.drawable.button_primary)
            booking.setTextColor(itemView.context.resources.getColor(R.color.white))
            booking.text = itemView.context.getString(R.string.selected)
        } else {
            booking.setBackgroundResource(R.drawable.button_search)
            booking.setTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
            booking.text = itemView.context.getString(R.string.to_select)
        }
    }

    /**
     * Sets the look from the trip's selected flag, using the same two looks that clicked switches
     * between.
     */
    private fun verifyBg(selected: Boolean) {
        if (selected) {
            booking.setBackgroundResource(R.drawable.button_primary)
            booking.setTextColor(itemView.context.resources.getColor(R.color.white))
            booking.text = itemView.context.getString(R.string.selected)
        } else {
            booking.setBackgroundResource(R.drawable.button_search)
            booking.setTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
            booking.text = itemView.context.getString(R.string.to_select)
        }
    }

}
