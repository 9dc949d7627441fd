/*
 * Shows one passenger: the name as stored and the seat as formatted by seatFormat on
 * BookingPassenger.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.booking.BookingPassenger

open class PassengerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val name: TextView = itemView.findViewById(R.id.name)
    val seat: TextView = itemView.findViewById(R.id.seat)

    fun bind(passenger: BookingPassenger) {
        name.text = passenger.name
        seat.text = passenger.seatFormat()
    }
}
