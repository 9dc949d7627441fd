/*
 * Holder whose bind makes the seat button INVISIBLE, so the cell keeps its space in the grid but
 * shows nothing.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R

class SeatEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val seat: Button = itemView.findViewById(R.id.seat)

    fun bind( ){
        seat.visibility = View.INVISIBLE
    }
}
