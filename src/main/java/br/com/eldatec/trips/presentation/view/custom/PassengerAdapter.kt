/*
 * Shows each BookingPassenger of the stored list as a row with a name and a seat in a
 * PassengerHolder.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.booking.BookingPassenger

class PassengerAdapter : RecyclerView.Adapter<PassengerHolder>() {

    var list: ArrayList<BookingPassenger> = arrayListOf()

    /**
     * Keeps the caller's list by reference, so later changes to it show up on the next bind.
     */
    fun addItems(items: ArrayList<BookingPassenger>) {
        this.list = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassengerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.details_passenger_adapter, parent, false)
        return PassengerHolder(itemView = view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: PassengerHolder, index: Int) {
        holder.bind(list[index])
    }

    /**
     * With no view type override, all rows share one type, so any holder may be rebound to any
     * position.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
