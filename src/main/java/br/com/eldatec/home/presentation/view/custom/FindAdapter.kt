/*
 * Lists City results in a RecyclerView, using FindHolder rows inflated from city_adapter and
 * giving every row the caller's selected callback.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.City

class FindAdapter(val selected: (item: City) -> Unit) : RecyclerView.Adapter<FindHolder>() {

    var list = ArrayList<City>()

    fun addItems(items: List<City>) {
        // The caller's list object becomes the backing list without being copied, and no change
        // notification is sent.
        list = items as ArrayList<City>
    }

    fun addItemsAndKeep(items: List<City>){
        // Adds to the current results and keeps the earlier ones. No notification is sent here
        // either.
        list.addAll(items as ArrayList<City>)
    }

    fun clear() {
        // Unlike the two add methods, this notifies the view itself, so the rows disappear at
        // once.
        list.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FindHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.city_adapter,
                parent,
                false
            ), selected = selected
        )

    override fun onBindViewHolder(holder: FindHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    override fun getItemCount() = list.size
}
