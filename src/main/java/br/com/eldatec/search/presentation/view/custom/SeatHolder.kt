/*
 * Shows one seat as a button whose label and background come from a SeatMapped cell, and passes
 * taps on free seats to the selected callback supplied by SeatAdapter.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.search.presentation.view.mapper.SeatMapped

class SeatHolder(itemView: View, val selected: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
    val seat: Button = itemView.findViewById(R.id.seat)

    fun bind(mapped: SeatMapped){
        // Busy wins over selected in backgroundHandle, so a busy seat never shows the selected
        // drawable.
        seat.setBackgroundResource(backgroundHandle(mapped.selected, mapped.busy))
        if (mapped.initials.isNotEmpty()){
            seat.text = mapped.number.toString()
        }else if (mapped.number == 0) {
            seat.text = "X"
            seat.setBackgroundResource(backgroundHandle(false, true))
        }else{
            seat.text = mapped.number.toString()
        }

        // The listener is replaced on every bind, so a recycled button never reports the previous
        // seat. Busy seats and the X seat (number 0) show a toast instead of calling selected.
        seat.setOnClickListener {
            if (!mapped.busy && mapped.number != 0){
                selected.invoke(mapped.number)
            }else {
                Toast.makeText(itemView.context, "Poltrona indisponível", Toast.LENGTH_SHORT).show()
            }
        }

    }



    private fun unavailable(){
        seat.visibility = View.INVISIBLE
    }

    private fun backgroundHandle(isSelected: Boolean, isBusy: Boolean): Int{
        return when{
            isBusy ->{
                R.drawable.seat_unavailable
            }
            isSelected ->{
                R.drawable.seat_selected
            }
            else -> {
                R.drawable.seat
            }
        }
    }
}
