/*
 * Loads one slider image string into the page's image view through PhotoHelper, with rounded
 * corners and cropping.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.View
import android.widget.ImageView
import br.com.eldatec.R
import br.com.eldatec.core.common.PhotoHelper
import com.smarteist.autoimageslider.SliderViewAdapter
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class SliderHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {

    /**
     * This property shadows the inherited itemView and holds the same view.
     */
    val itemView = itemView

    fun bind(image: String) {
        val imageViewBackground: ImageView = itemView.findViewById(R.id.iv_auto_image_slider)
        PhotoHelper.changePhoto(
            image,
            imageViewBackground,
            RoundedCornersTransformation(20, 0),
            cropped = true
        )
    }
}
