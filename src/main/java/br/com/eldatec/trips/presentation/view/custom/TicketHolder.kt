/*
 * Shows one ticket display model in an inflated ticket layout. View references are looked up once
 * at construction, and bind fills them on each call. It loads the company image and a QR image
 * through PhotoHelper, and a click on the departure address passes the ticket's coordinates to the
 * selected callback.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.PhotoHelper
import br.com.eldatec.trips.presentation.view.mapper.TicketMapped

class TicketHolder(view: View, val selected: (Double, Double) -> Unit) : RecyclerView.ViewHolder(view) {

        val cityDeparture : TextView = view.findViewById(R.id.cityDeparture)
        val cityArrival : TextView = view.findViewById(R.id.cityArrival)
        val hourDeparture : TextView = view.findViewById(R.id.hourDeparture)
        val hourArrival : TextView = view.findViewById(R.id.hourArrival)
        val dateDeparture : TextView = view.findViewById(R.id.dateDeparture)
        val dateArrival : TextView = view.findViewById(R.id.dateArrival)
        val code : TextView = view.findViewById(R.id.code)
        val backTitleItem : TextView = view.findViewById(R.id.backTitleItem)
        val name : TextView = view.findViewById(R.id.name)
        val qrcode : ImageView = view.findViewById(R.id.qrcode)
        val addressDeparture : TextView = view.findViewById(R.id.addressDeparture)
        val addressArrival : TextView = view.findViewById(R.id.addressArrival)
        val plate : TextView = view.findViewById(R.id.busPlate)
        val seat : TextView = view.findViewById(R.id.seat)
        val intMsg : TextView = view.findViewById(R.id.intMsg)
        val ticketImage : ImageView = view.findViewById(R.id.ticketImage)

        fun bind(ticket: TicketMapped) {

            cityDeparture.text = ticket.departureCity
            cityArrival.text = ticket.arrivalCity
            hourDeparture.text = ticket.departureHour
            hourArrival.text = ticket.arrivalHour
            dateDeparture.text = ticket.departureDate
            dateArrival.text = ticket.arrivalDate
            PhotoHelper.changePhoto(ticket.getImage(), ticketImage, null, "company", false)
            plate.text = "Ônibus: ${ticket.plate}"
            seat.text = ticket.seatFormat()
            addressDeparture.text = "${ticket.departureAddress} (${ticket.departureAddressName})"
            addressArrival.text = "${ticket.arrivalAddress} (${ticket.arrivalAddressName})"

            // Code and passengerId joined by a hyphen: code "A1" with passenger 7 gives "A1-7".
            // This is the fallback text and also the QR image name, "A1-7.jpg".
            val ticketCode = "${ticket.code}-${ticket.passengerId}"
            // Both visibilities are reset before the locator check, so a rebound holder does not
            // keep the previous ticket's state.
            qrcode.visibility = View.VISIBLE
            intMsg.visibility = View.GONE

            // A non-empty locator is shown in place of the QR code
            if(ticket.locator != null ) {
                // An empty locator is treated like a null one: the ticket code is shown and the QR
                // stays visible.
                if(ticket.locator!!.isNotEmpty()){
                    code.text = ticket.locator
                    // INVISIBLE keeps the QR's space in the layout, unlike the GONE used for
                    // intMsg.
                    qrcode.visibility = View.INVISIBLE
                    intMsg.visibility = View.VISIBLE
                } else {
                    code.text = ticketCode
                }
            } else {
                code.text = ticketCode
            }

            name.text = ticket.name
            backTitleItem.text = ticket.back
            // The QR image is loaded even when a locator has hidden it.
            PhotoHelper.changePhoto("$ticketCode.jpg", qrcode, null, "bookings")
            // Each bind replaces the listener, so it always carries this ticket's coordinates.
            addressDeparture.setOnClickListener { selected( ticket.lat, ticket.lng)  }

        }

}
