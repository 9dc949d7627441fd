/*
 * Turns a flat list of seats into a grid of seat cells for a RecyclerView and tracks which seat
 * each passenger holds. updateSeats groups seats by row and appends the four seat groups of each
 * row, padding any empty group with a number-0 filler cell. getItemViewType and onBindViewHolder
 * test the same available and isVisible flags, so the holder built in onCreateViewHolder is the
 * one cast at bind time. setToSelect moves a passenger's label between cells, and the selected
 * callback is handed to each SeatHolder to report taps.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.SeatHelper
import br.com.eldatec.core.domain.Seat
import br.com.eldatec.search.presentation.view.mapper.SeatMapped

class SeatAdapter(val driverSide: Boolean, val rows: Int, val columns: Int,  val selected: (Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Cells in display order; updateSeats and addItems replace the list, while setToSelect changes
     * its items in place.
     */
    var list: ArrayList<SeatMapped> = ArrayList()

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun addItems() {
        this.list = SeatHelper.base
    }

    fun clear() {
        list.clear()
    }

    companion object{
        /**
         * View type codes returned by getItemViewType; HIDDEN and INVISIBLE inflate the same empty
         * layout but their holders hide the button differently.
         */
        const val NORMAL = 1
        const val HIDDEN = 3
        const val INVISIBLE = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when(viewType) {
            NORMAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.passenger_seats_adapter_left, parent, false)
                SeatHolder(view, selected)
            }
            INVISIBLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.passenger_seats_empty, parent, false)
                SeatInvisibleHolder(view)
            }
            HIDDEN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.passenger_seats_empty, parent, false)
                SeatEmptyHolder(view)
            } else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.passenger_seats_adapter_left, parent, false)
                SeatHolder(view, selected)
            }
        }

    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun getItemViewType(position: Int): Int {
        // Order matters: a visible but unavailable cell is HIDDEN before visibility alone is
        // checked, and every visible available cell is NORMAL.
        return if (!list[position].available && list[position].isVisible){
            HIDDEN
        }else if(!list[position].isVisible){
            INVISIBLE
        }else{
            return NORMAL
        }
    }

    /**
     * First frees the cell this passenger holds, restoring its number as the label, then toggles
     * the cell with the given number and labels it with the passenger. Example: if the passenger
     * is on seat 7 and 7 is passed, step one clears it and step two sets selected back to true, so
     * the seat stays taken.
     */
    fun setToSelect(number: Int, passenger: String){
        val item = getItemSeated(passenger)
        item?.let {
            it.initials = it.number.toString()
            it.selected = false
            notifyDataSetChanged()
        }

        getItem(number)?.let {
            it.selected = !it.selected
            it.initials = passenger
            notifyDataSetChanged()
        }
    }


    /**
     * Linear scan returning the first cell with this number, or null; filler cells all have number
     * 0, so 0 matches the first filler.
     */
    private fun getItem(number: Int): SeatMapped?{
        list.forEach { item ->
            if(item.number == number){
                return item
            }
        }
        return null
    }

    /**
     * Returns the first cell whose label equals the passenger string, or null when the passenger
     * holds no seat.
     */
    private fun getItemSeated(passenger: String): SeatMapped?{
        list.forEach { item ->
            if(item.initials == passenger){
                return item
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These branches must match getItemViewType case by case, or the cast throws a
        // ClassCastException.
        if (!list[position].available && list[position].isVisible){
            holder as SeatEmptyHolder
            holder.bind()
        }else if(!list[position].isVisible){
            holder as SeatInvisibleHolder
            holder.bind()
        }else{
            holder as SeatHolder
            holder.bind(list[position])
        }
    }

    // Builds the grid row by row: left window, left aisle, right aisle, right window
    fun updateSeats(seats: List<Seat>, totalColumns: Int){
        // Only rows 1 to 100 are scanned; rows with no seats add no cells and seats in other rows
        // are dropped. Example with totalColumns 5 and one seat per group: 1 left window, 2 left
        // aisle (seat plus filler), 1 right aisle and 1 right window give 5 cells; with 4 columns
        // the same row gives 4.
        var newList: ArrayList<SeatMapped> = ArrayList()
        for (n in 1 until 101){
            val filter = seats.filter { seat -> seat.row == n }
            if (filter.isNotEmpty()){
                newList = handlerLeftWindow(filter,newList)
                newList = handlerLeftNonWindow(filter,newList, totalColumns)
                newList = handlerRightNonWindow(filter, newList)
                newList = handlerRightWindow(filter, newList)
                // The list is reassigned after each filled row, and the adapter is notified once
                // after the loop.
                list = newList
            }
        }
        notifyDataSetChanged()
    }

    private fun handlerLeftWindow(
        seats: List<Seat>,
        newList:  ArrayList<SeatMapped>
    ): ArrayList<SeatMapped> {
        // Counts matched seats so an empty group still adds one filler cell and keeps the row's
        // columns aligned.
        var counter = 0
        for (seat in seats) {
            if (seat.side == "L" && seat.window) {
                newList.add(
                    SeatMapped(
                        seat.number,
                        "",
                        true,
                        seat.busy,
                        false,
                        true
                    )
                )
                counter++
            }
        }

        if (counter == 0) {
            newList.add(
                SeatMapped(0,
                    "",
                    false,
                    false,
                    false,
                    false)
            )
        }
        return newList
    }

    private fun handlerLeftNonWindow(
        seats: List<Seat>,
        newList:  ArrayList<SeatMapped>,
        totalColumns: Int
    ): ArrayList<SeatMapped> {
        var counter = 0
        for (seat in seats) {
            if (seat.side == "L" && seat.window == false) {

                newList.add(
                    SeatMapped(
                        seat.number,
                        "",
                        true,
                        seat.busy,
                        false,
                        true
                    )
                )
                // With five columns an extra filler cell follows each left aisle seat.
                if (totalColumns == 5){
                    newList.add(
                        SeatMapped(0,
                            "",
                            false,
                            false,
                            false,
                            false)
                    )
                }
                counter++
            }
        }

        if (counter == 0) {
            newList.add(
                SeatMapped(0,
                    "",
                    false,
                    false,
                    false,
                    false)
            )
        }
        return newList
    }

    private fun handlerRightNonWindow(
        seats: List<Seat>,
        newList:  ArrayList<SeatMapped>
    ): ArrayList<SeatMapped> {
        var counter = 0
        for (seat in seats) {
            if (seat.side == "R" && seat.window == false) {

                newList.add(
                    SeatMapped(
                        seat.number,
                        "",
                        true,
                        seat.busy,
                        false,
                        true
                    )
                )
                counter++
            }
        }

        if (counter == 0) {
            newList.add(
                SeatMapped(0,
                    "",
                    false,
                    false,
                    false,
                    false)
            )
        }
        return newList
    }

    private fun handlerRightWindow(
        seats: List<Seat>,
        newList:  ArrayList<SeatMapped>
    ): ArrayList<SeatMapped> {
        var counter = 0
        for (seat in seats) {
            if (seat.side == "R" && seat.window) {

                newList.add(
                    SeatMapped(
                        seat.number,
                        "",
                        true,
                        seat.busy,
                        false,
                        true
                    )
                )
                counter++
            }
        }

        if (counter == 0) {
            newList.add(
                SeatMapped(0,
                    "",
                    false,
                    false,
                    false,
                    false)
            )
        }
        return newList
    }


}
