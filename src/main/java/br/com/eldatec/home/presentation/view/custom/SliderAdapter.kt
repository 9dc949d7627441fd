/*
 * Feeds image strings to an auto image slider. A slider_adapter page is inflated for each image,
 * and SliderHolder loads the picture.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import br.com.eldatec.R
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter : SliderViewAdapter<SliderHolder>() {

    private var items: List<String> = ArrayList<String>()

    fun addItems(list: List<String>) {
        // Replaces the whole list and notifies the slider at once.
        this.items = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderHolder {
        // Inflating with a null parent means the layout parameters on the layout's root are not
        // applied.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.slider_adapter, null)
        return SliderHolder(itemView = view)
    }

    override fun onBindViewHolder(viewHolder: SliderHolder?, position: Int) {
        viewHolder?.let {
            it.bind(items[position])
        }
    }
}
