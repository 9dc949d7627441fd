/*
 * Lists the stops of a route with separate layouts for the first, last and middle stops; each Stop
 * goes through StopMapper.map into a StopHolder, whose row tap passes the stop's latitude and
 * longitude to selected.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Stop
import br.com.eldatec.trips.presentation.view.mapper.StopMapper

class StopAdapter(val selected: (Double, Double) -> Unit) : RecyclerView.Adapter<StopHolder>() {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder to pick the
     * layout.
     */
    companion object {
        const val BEGIN = 0
        const val END = 1
        const val NORMAL = 2
    }

    var list: ArrayList<Stop> = arrayListOf()

    fun addItems(items: ArrayList<Stop>) {
        this.list = items
    }

    /**
     * viewType comes from getItemViewType, one of BEGIN, END or NORMAL.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopHolder {
        return when (viewType) {
            BEGIN -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stops_adapter_begin, parent, false)
                StopHolder(itemView = view, selected = selected)
            }
            END -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stops_adapter_end, parent, false)
                StopHolder(itemView = view, selected = selected)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stops_adapter, parent, false)
                StopHolder(itemView = view, selected = selected)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // Position 0 is checked first, so a single stop is drawn as BEGIN; with three stops,
        // positions 0, 1 and 2 give BEGIN, NORMAL and END, and with two stops they give BEGIN and
        // END.
        return when (position) {
            0 -> BEGIN
            list.size - 1 -> END
            else -> NORMAL
        }
    }

    override fun onBindViewHolder(holder: StopHolder, position: Int) {
        holder.bind(StopMapper.map(list[position]))
    }

    override fun getItemId(position: Int): Long = position.toLong()
}
