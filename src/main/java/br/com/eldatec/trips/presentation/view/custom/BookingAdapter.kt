/*
 * Shows bought trips as booking rows: each TripBought is converted by TripsMapper.map and handed
 * to a BookingHolder, which gets the two click callbacks and an image flag read from SharedPref
 * when the holder is created.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.trips.presentation.view.mapper.TripsMapper

class BookingAdapter(val selected: (String) -> Unit, val detail: (String) -> Unit, val sharedPref: SharedPref) : RecyclerView.Adapter<BookingHolder>() {

    var list: ArrayList<TripBought> = arrayListOf()

    /**
     * Keeps the caller's list itself, not a copy, so items must be an ArrayList at runtime, and
     * clear() empties that same list.
     */
    fun addItems(items: List<TripBought>) {
        this.list = items as ArrayList<TripBought>
    }

    fun clear() {
        this.list.clear()
    }

    /**
     * The view type here equals the position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.booking_adapter, parent, false)
        return BookingHolder(
                itemView = view,
                selected = selected,
                detail = detail,
                showImages = sharedPref.getBoolean("showImages")
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BookingHolder, index: Int) {
        holder.bind(TripsMapper.map(list[index]))
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Every position is its own view type, so a holder is only recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int = position
}
