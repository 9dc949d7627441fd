/*
 * Feeds a list of Faq items to a RecyclerView, inflating faq_adapter rows into FaqHolder and
 * binding each row by its position.
 */
package br.com.eldatec.help.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Faq

class FaqAdapter: RecyclerView.Adapter<FaqHolder>() {
    var list: ArrayList<Faq> = ArrayList()

    fun addItems(items: List<Faq>) {
        list = items as ArrayList<Faq>
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): FaqHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.faq_adapter, parent, false)
        return FaqHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: FaqHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each position is its own view type, so a holder is only reused for the same row; item ids
     * are the positions too.
     */
    override fun getItemViewType(position: Int): Int = position
}
