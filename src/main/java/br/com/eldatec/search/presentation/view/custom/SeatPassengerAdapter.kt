/*
 * Lists the passengers of a booking and records the seat chosen for each on one leg of the trip.
 * The two constructor flags pick the leg, departure or return and direct or connection, and the
 * same pair goes to each SeatPassengerHolder so it shows the matching seat number. setSeat writes
 * into the passenger objects in place, then clears the selected flags once every passenger has a
 * seat.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.PassengerSelected

class SeatPassengerAdapter(val isConnection: Boolean, val isReturn: Boolean) :
    RecyclerView.Adapter<SeatPassengerHolder>() {

    var list: ArrayList<PassengerSelected> = ArrayList()

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses a holder across
     * positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun addItems(items: List<PassengerSelected>) {
        // The list is cast to ArrayList and no refresh is triggered here.
        list = items as ArrayList<PassengerSelected>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatPassengerHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.seat_passenger_adapter, parent, false)


        return SeatPassengerHolder(view, isConnection, isReturn)
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun onBindViewHolder(holder: SeatPassengerHolder, position: Int) {


        holder.bind(list[position])
    }

    /**
     * Marks the passenger with this id as selected and stores the seat number and deck, 2 when
     * secondDecker is true and 1 otherwise, in the field pair for the leg chosen by isReturn and
     * isConnection. Example: isReturn true, isConnection false, seat 12 on the upper deck sets
     * seatNumberReturn to 12 and deckerReturn to 2.
     */
    fun setSeat(number: Int, id: Long, secondDecker: Boolean){
        for (passengerSelected in list){
            if (passengerSelected.passenger.id == id ){
                passengerSelected.selected = true

                if (isReturn && !isConnection){
                    passengerSelected.seatNumberReturn = number
                    if (secondDecker){
                        passengerSelected.deckerReturn = 2
                    }else{
                        passengerSelected.deckerReturn = 1
                    }
                }else if (isConnection && isReturn){
                    passengerSelected.seatNumberReturnConnection = number
                    if (secondDecker){
                        passengerSelected.deckerReturnConnection = 2
                    }else{
                        passengerSelected.deckerReturnConnection = 1
                    }
                }else if(isConnection && !isReturn){
                    passengerSelected.seatNumberDepartConnection = number
                    if (secondDecker) {
                        passengerSelected.deckerDepartConnection = 2
                    }else{
                        passengerSelected.deckerDepartConnection = 1
                    }
                }else{
                    passengerSelected.seatNumberDepart = number
                    if (secondDecker){
                        passengerSelected.deckerDepart = 2
                    }else{
                        passengerSelected.deckerDepart = 1
                    }
                }
                notifyDataSetChanged()
            }
        }

        val filter = list.filter {
            !it.selected
        }

        // Once no passenger is left unselected, all flags are cleared so the next round starts
        // fresh; with two passengers this happens on the second call.
        if (filter.isEmpty()) {
            list.forEach {
                it.selected = false
            }
        }

    }

}
