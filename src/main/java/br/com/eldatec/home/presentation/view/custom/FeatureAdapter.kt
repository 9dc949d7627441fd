/*
 * Shows trips as cards in a RecyclerView: each Trip is turned into a FeatureMapped by
 * FeatureMapper as it is added, and each card is a FeatureHolder inflated from
 * home_feature_adapter. Every holder gets the same selected callback, so a tap on a card's buy
 * button sends that card's item back to the caller.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.home.presentation.view.mapper.FeatureMapped
import br.com.eldatec.home.presentation.view.mapper.FeatureMapper

class FeatureAdapter(val selected: (item: FeatureMapped) -> Unit) : RecyclerView.Adapter<FeatureHolder>() {

    var list = ArrayList<FeatureMapped>()

    /**
     * Adds to the existing items instead of replacing them, and sends no change notification, so
     * the list on screen updates only when the adapter is notified.
     */
    fun addItems(items: List<Trip>) {
        for (i in items) {
            list.add(FeatureMapper.map(i))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FeatureHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.home_feature_adapter,
                parent,
                false
            ), selected = selected
        )

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        holder.bind(list[position])
    }

    /**
     * Each position has its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = list.indexOf(list[position]).toLong()

    override fun getItemCount() = list.size
}
