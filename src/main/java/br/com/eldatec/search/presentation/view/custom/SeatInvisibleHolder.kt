/*
 * Holder whose bind sets the seat button to GONE, so the button takes no space inside its item
 * view.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R

class SeatInvisibleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val seat: Button = itemView.findViewById(R.id.seat)

    fun bind( ){
        seat.visibility = View.GONE
    }
}
