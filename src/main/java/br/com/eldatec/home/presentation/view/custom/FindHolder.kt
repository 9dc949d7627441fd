/*
 * Binds one City row: it shows the name followed by its uf and marks cities that come from history
 * with an icon.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.core.domain.City
import br.com.eldatec.R

class FindHolder(itemView: View, val selected: (item: City) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    val city: TextView = itemView.findViewById(R.id.city)
    val layout: ConstraintLayout = itemView.findViewById(R.id.layout)
    val fromHistory: ImageView = itemView.findViewById(br.com.eldatec.R.id.fromHistory)

    fun bind(item: City) {
        // Visibility is set in both branches because rows are recycled. Otherwise a row that once
        // showed the icon would keep it.
        if (item.fromHistory) {
            fromHistory.visibility = View.VISIBLE
        } else {
            fromHistory.visibility = View.GONE
        }
        city.text = "${item.name}, ${item.uf}"
        // A tap anywhere on the row's layout passes the city to the callback.
        layout.setOnClickListener {
            selected.invoke(item)
        }
    }
}
