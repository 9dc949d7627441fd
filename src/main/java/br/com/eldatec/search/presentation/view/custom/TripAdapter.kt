/*
 * Shows a list of trips in a RecyclerView, turning each Trip into a TripMapped row that a
 * TripHolder draws and that reports choices through selected. Binding a row also prices a
 * first-trip discount for it when there is no user or the user's firstTrip flag is set. The result
 * is written back into the row and the list is redrawn.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.eldatec.R
import br.com.eldatec.core.common.DiscountHelper
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.User
import br.com.eldatec.search.presentation.view.mapper.TripMapped
import br.com.eldatec.search.presentation.view.mapper.TripMapper

class TripAdapter(
    val selected: (tripId: Long, date: String) -> Unit,
    val user: User?,
    val discountHelper: DiscountHelper
) : RecyclerView.Adapter<TripHolder>() {

    var list = arrayListOf<TripMapped>()

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the rows rather than appending to them, and raises no change event by itself.
     */
    fun addItems(items: List<Trip>) {
        list.clear()
        items.forEach { item ->
            list.add(TripMapper.map(item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripHolder {
        return TripHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.trip_adapter, parent, false
            ), selected
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun getItem(id: Long): TripMapped? {
        list.forEach { item ->
            if (item.id == id) {
                return item
            }
        }
        return null
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return list.indexOf(list[position]).toLong()
    }

    override fun onBindViewHolder(holder: TripHolder, position: Int) {
        holder.bind(list[position])
        user?.let {
            if (user.firstTrip)
                calculateDiscount(position)
        } ?: run {
            calculateDiscount(position)
        }
    }

    /**
     * Rows with updated set are skipped. The callback finds the row by id rather than by position,
     * so the result reaches the row that still has that id, or no row at all.
     */
    private fun calculateDiscount(position: Int) {
        if (!list[position].updated) {
            val etd = list[position].etd
            TripMapper.applyDiscount(discountHelper, etd, list[position]) { _, trip ->
                getItem(trip.id)?.let {
                    it.hasFirstTripDiscount = trip.hasFirstTripDiscount
                    it.priceFirstTripDiscount = trip.priceFirstTripDiscount
                }
                notifyDataSetChanged()
            }
        }
    }
}
