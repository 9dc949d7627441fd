/*
 * Binds one string to the titleSeat text view with a dash in front, so "Seat 12" shows as "- Seat
 * 12".
 */
package br.com.eldatec.search.presentation.view.custom

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R

class AlertHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: AppCompatTextView = itemView.findViewById(R.id.titleSeat)

    fun bind(item: String) {
        title.text = "- $item"
    }
}
