/*
 * Fills one stop row with its time, city and place text, reports the stop's coordinates through
 * selected on a tap, and always loads the stop picture.
 */
package br.com.eldatec.trips.presentation.view.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.PhotoHelper
import br.com.eldatec.trips.presentation.view.mapper.StopMapped
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

open class StopHolder(itemView: View, val selected: (Double, Double) -> Unit) : RecyclerView.ViewHolder(itemView) {

    val hourCityUf: TextView = itemView.findViewById(R.id.hourCityUf)
    val local: TextView = itemView.findViewById(R.id.local)
    val layout: ConstraintLayout = itemView.findViewById(R.id.layout)
    val stopImage: ImageView = itemView.findViewById(R.id.stopImage)

    fun bind(stop: StopMapped) {
        hourCityUf.text = stop.hourCityUf
        local.text = stop.local
        // The listener captures this stop's lat and lng and replaces the one from any earlier
        // bind.
        layout.setOnClickListener { selected(stop.lat, stop.lng) }
        val transformation = RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)
        // The picture name is the stop id plus .jpg, so id 7 gives 7.jpg, rounded with radius 20
        // and no margin.
        PhotoHelper.changePhoto("${stop.id}.jpg", stopImage, transformation, "address", false)
    }
}
