/*
 * Binds one passenger row: the name plus the seat number read from the leg-specific field chosen
 * by the isReturn and isConnection flags, the same field SeatPassengerAdapter.setSeat writes.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.PassengerSelected

class SeatPassengerHolder(itemView: View, val isConnection: Boolean, val isReturn: Boolean) : RecyclerView.ViewHolder(itemView) {

     val name: TextView = itemView.findViewById(R.id.name)
     val seat: Button = itemView.findViewById(R.id.seat)
     val layout: ConstraintLayout = itemView.findViewById(R.id.layout)

     fun bind(passenger: PassengerSelected){
          name.text = passenger.passenger.name

          // The four cases cover every flag combination, so exactly one seat field is shown.
          when{
               isReturn && isConnection ->{
                    seat.text = passenger.seatNumberReturnConnection.toString()
               }
               isReturn && !isConnection ->{
                    seat.text = passenger.seatNumberReturn.toString()
               }
               !isReturn && isConnection ->{
                    seat.text = passenger.seatNumberDepartConnection.toString()
               }
               else ->{
                    seat.text = passenger.seatNumberDepart.toString()
               }
          }
     }

}
