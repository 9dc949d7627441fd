/*
 * Manages an editable passenger list whose rows are PassengerHolder views wired to the selected
 * and tryDelete callbacks; the adapter's own methods add, find, remove and toggle passengers by
 * id, and each change refreshes the whole list.
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Passenger

class PassengerAdapter(val selected: (idPassenger: Long) -> Unit,
                       val tryDelete: (idPassenger: Long) -> Unit) : RecyclerView.Adapter<PassengerHolder>() {

    var list = arrayListOf<Passenger>()

    fun addItems(items: List<Passenger>) {
        list = items as ArrayList<Passenger>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassengerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.passenger_adapter, parent, false)
        return PassengerHolder(view, selected, tryDelete)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: PassengerHolder, position: Int) {
        holder.bind(list[position])
    }

    fun addItem(passenger: Passenger) {
        list.add(passenger)
        notifyDataSetChanged()
    }

    /**
     * Returns false and leaves the list untouched when no passenger has the id; otherwise removes
     * that passenger and redraws.
     */
    fun deleteItem(id: Long): Boolean {
        val item = getItem(id) ?: return false
        list.remove(item)
        notifyDataSetChanged()
        return true
    }

    /**
     * Scans the list in order and returns the first passenger whose id matches, or null when none
     * does.
     */
    fun getItem(id: Long): Passenger? {
        list.forEach {
            if (it.id == id) {
                return it
            }
        }
        return null
    }

    /**
     * Treats selection as a three-state flag: null becomes true, true becomes false and false
     * becomes true; an unknown id changes nothing and triggers no refresh.
     */
    fun setToSelect(id: Long) {
        val item = getItem(id)
        item?.let {
            if (it.selected == null) {
                it.selected = true
            } else {
                item.selected?.let {
                    item.selected = !it
                }
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()
}
