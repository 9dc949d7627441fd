/*
 * Lists groups by turning each Group into a TripsMapped through TripsMapper.mapGroup and showing
 * it in a GroupHolder; the rows carry no click callbacks.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Group
import br.com.eldatec.trips.presentation.view.mapper.TripsMapper

class GroupAdapter : RecyclerView.Adapter<GroupHolder>() {

    var list: ArrayList<Group> = arrayListOf()

    /**
     * Stores the given list itself, which must be an ArrayList at runtime for the cast to succeed.
     */
    fun addItems(items: List<Group>) {
        this.list = items as ArrayList<Group>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.groups_adapter, parent, false)
        return GroupHolder(itemView = view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: GroupHolder, index: Int) {
        holder.bind(TripsMapper.mapGroup(list[index]))
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each position is its own view type, so holders are never reused across positions.
     */
    override fun getItemViewType(position: Int): Int = position
}
