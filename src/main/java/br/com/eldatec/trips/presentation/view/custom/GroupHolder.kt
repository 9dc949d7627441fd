/*
 * Copies status, date, hour, arrival and destination text from a TripsMapped value into one group
 * row; unlike the booking row, it sets no colour, click listener or picture.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.trips.presentation.view.mapper.TripsMapped
import br.com.eldatec.R

class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val layout: ConstraintLayout = itemView.findViewById(R.id.layout)
    val status: TextView = itemView.findViewById(br.com.eldatec.R.id.status)
    val date: TextView = itemView.findViewById(br.com.eldatec.R.id.date)
    val hour: TextView = itemView.findViewById(br.com.eldatec.R.id.hour)
    val destination: TextView = itemView.findViewById(br.com.eldatec.R.id.destination)
    val toCity: TextView = itemView.findViewById(br.com.eldatec.R.id.toCity)

    fun bind(mapped: TripsMapped) {
        status.text = mapped.status
        date.text = mapped.date
        hour.text = mapped.hour
        // The toCity view shows the arrival field, while the destination view gets the destination
        // field.
        toCity.text = mapped.arrival
        destination.text = mapped.destination
    }
}
