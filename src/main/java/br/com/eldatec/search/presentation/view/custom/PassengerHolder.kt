/*
 * Binds one Passenger to a row and passes row, checkbox and delete clicks to the adapter's
 * callbacks with the passenger's id.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Passenger

class PassengerHolder(itemView: View, val selected: (idPassenger: Long) -> Unit, val tryDelete: (idPassenger: Long) -> Unit)
    : RecyclerView.ViewHolder(itemView) {

    val name: TextView = itemView.findViewById(R.id.name)
    val rg: TextView = itemView.findViewById(R.id.rg)
    val checked: AppCompatCheckBox = itemView.findViewById(R.id.checked)
    val delete: Button = itemView.findViewById(R.id.delete)
    val layout: ConstraintLayout = itemView.findViewById(R.id.layout)


    fun bind(passenger: Passenger) {
        name.text = passenger.name
        // Shows the document type and number separated by a space, so idType "RG" and idNumber
        // "123" give "RG 123".
        rg.text = "${passenger.idType} ${passenger.idNumber}"
        // Listeners are set again on every bind, so a recycled view reports the id of the
        // passenger it now shows.
        delete.setOnClickListener {
            tryDelete(passenger.id)
        }
        checked.isChecked = passenger.selected == true
        // A row click forces the box checked before reporting; a click on the box itself keeps
        // whatever state the box toggled to.
        layout.setOnClickListener {
            checked.isChecked = true
            selected(passenger.id)
        }
        checked.setOnClickListener {
            selected(passenger.id)
        }
    }
}
