/*
 * Lists selected passengers for a booking: each PassengerSelected is converted by PassengerMapper
 * at bind time, and BookingPassengerHolder shows the result.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.search.presentation.view.mapper.PassengerMapper

class BookingPassengerAdapter : RecyclerView.Adapter<BookingPassengerHolder>() {

    var list = arrayListOf<PassengerSelected>()

    /**
     * Stores the caller's list by reference; an argument that is not an ArrayList makes the cast
     * throw, and no change is notified.
     */
    fun addItems(items: List<PassengerSelected>) {
        list = items as ArrayList<PassengerSelected>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingPassengerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.booking_passenger_adapter, parent, false)
        return BookingPassengerHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: BookingPassengerHolder, position: Int) {
        holder.bind(PassengerMapper.map(list[position]))
    }

    /**
     * Giving each position its own view type puts every row in its own recycling pool, so holders
     * are not reused across positions.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()
}
