/*
 * Fills one trip card. The mapped arrival, price and old price go straight into their text views,
 * and the departure is wrapped in a Portuguese phrase.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.home.presentation.view.mapper.FeatureMapped

class FeatureHolder(itemView: View, val selected: (item: FeatureMapped) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    val buy: Button = itemView.findViewById(R.id.buy)
    val arrival: TextView = itemView.findViewById(R.id.arrival)
    val departure: TextView = itemView.findViewById(R.id.departure)
    val price: TextView = itemView.findViewById(R.id.price)
    val oldPrice: TextView = itemView.findViewById(R.id.oldPrice)

    fun bind(mapped: FeatureMapped) {
        // A new listener replaces the old one on every bind, so a recycled card reports only the
        // item it currently shows.
        buy.setOnClickListener {
            selected.invoke(mapped)
        }
        arrival.text = mapped.arrival
        departure.text = "Saindo de ${mapped.departure} para"
        price.text = mapped.price
        oldPrice.text = mapped.oldPrice
    }
}
