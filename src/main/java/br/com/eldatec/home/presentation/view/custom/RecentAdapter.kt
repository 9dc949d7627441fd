/*
 * Shows recent searches in a RecyclerView. Each Recent is bound to a RecentHolder inflated from
 * recent_search_adapter, and every row gets the caller's callback.
 */
package br.com.eldatec.home.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Recent

class RecentAdapter(val selected: (item: Recent) -> Unit) :
    RecyclerView.Adapter<RecentHolder>() {

    var list = ArrayList<Recent>()

    fun addItems(items: List<Recent>) {
        // Keeps the caller's list object as the backing list, without copying it and without
        // notifying the view.
        list = items as ArrayList<Recent>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecentHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.recent_search_adapter,
                parent,
                false
            ), selected = selected
        )

    override fun onBindViewHolder(holder: RecentHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemViewType(position: Int) = position

    /**
     * Ids are positions, so an item's id changes if its place in the list changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemCount() = list.size
}
