/*
 * Holds the three text views of a booking_passenger_adapter row and fills them from a
 * PassengerMapped, using the name, rg and seats strings just as the mapper built them.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.search.presentation.view.mapper.PassengerMapped

class BookingPassengerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name: AppCompatTextView = itemView.findViewById(R.id.name)
    private val rg: AppCompatTextView = itemView.findViewById(R.id.rg)
    private val seatsSelected: AppCompatTextView = itemView.findViewById(R.id.seatsSelected)

    fun bind(mapped: PassengerMapped) {
        name.text = mapped.name
        rg.text = mapped.rg
        seatsSelected.text = mapped.seats
    }
}
