/*
 * Feeds a RecyclerView with tickets. addItems turns purchased trips into a Ticket list through
 * TicketMapper.normalize, and each bind maps the Ticket at that position to a display model for a
 * TicketHolder. The selected callback goes unchanged to every holder.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Ticket
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.trips.presentation.view.mapper.TicketMapper

class TicketAdapter(val selected: (Double, Double) -> Unit) :
    RecyclerView.Adapter<TicketHolder>() {

    var list = ArrayList<Ticket>()

    fun addItems(items: List<TripBought>) {
        // The cast needs the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        list = TicketMapper.normalize(items as ArrayList<TripBought>)
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.ticket_adapter, parent, false)
        return TicketHolder(view, selected)

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: TicketHolder, position: Int) {
        val ticket = TicketMapper.map(list[position])
        holder.bind(ticket)
    }
}
