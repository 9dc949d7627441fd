/*
 * Fills one recent-search row with the departure and arrival city names and, when present, the
 * departure date. A tap on the row reports the Recent to the callback.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.domain.Recent
import br.com.eldatec.R

class RecentHolder(itemView: View, val selected: (item: Recent) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    val layout: ConstraintLayout = itemView.findViewById(R.id.layout)
    /**
     * The departure city's name goes into the view with id description.
     */
    val departure: TextView = itemView.findViewById(br.com.eldatec.R.id.description)
    val arrival: TextView = itemView.findViewById(br.com.eldatec.R.id.arrival)
    val date: TextView = itemView.findViewById(br.com.eldatec.R.id.date)

    fun bind(recent: Recent) {
        layout.setOnClickListener {
            selected.invoke(recent)
        }

        departure.text = recent.departureCity.name
        arrival.text = recent.arrivalCity.name

        // The is Long check also smart-casts dateDepart. When it fails, for example on null, the
        // date view keeps whatever text it already had.
        if (recent.dateDepart is Long) {
            date.text = DateHelper.format(recent.dateDepart, "EEEE', 'dd' de 'MMM")
        }
    }
}
