/*
 * Shows strings as rows inflated from alert_item, each bound by AlertHolder.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R

class AlertAdapter : RecyclerView.Adapter<AlertHolder>() {

    var list = arrayListOf<String>()

    /**
     * Keeps the caller's list itself, not a copy; it must be an ArrayList at runtime or the cast
     * throws, and no change is notified.
     */
    fun addItems(items: List<String>) {
        list = items as ArrayList<String>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.alert_item, parent, false)
        return AlertHolder(view)
    }

    override fun onBindViewHolder(holder: AlertHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount() = list.size
}
