/*
 * Holds the three text views of one wallet row and copies a WalletMapped into them, including the
 * price colour given as a resource id.
 */
package br.com.eldatec.wallet.presentation.view.custom

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.wallet.presentation.view.mapper.WalletMapped
import org.jetbrains.anko.textColorResource

class WalletHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Lookups run once per holder; !! throws if the inflated layout lacks any of these ids.
     */
    val description = itemView.findViewById<TextView>(R.id.description)!!
    val price = itemView.findViewById<TextView>(R.id.price)!!
    val date = itemView.findViewById<TextView>(R.id.date)!!

    fun bind(mapped: WalletMapped) {
        description.text = mapped.description
        price.text = mapped.price
        date.text = mapped.date
        price.textColorResource = mapped.colorPrice
    }

}
