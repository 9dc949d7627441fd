/*
 * Shows a list of Wallet entries in a RecyclerView. For each position, onBindViewHolder converts
 * the entry through WalletMapper and passes the result to a WalletHolder inflated from
 * wallet_adapter.
 */
package br.com.eldatec.wallet.presentation.view.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Wallet
import br.com.eldatec.wallet.presentation.view.mapper.WalletMapper

class WalletAdapter : RecyclerView.Adapter<WalletHolder>() {

    var list: ArrayList<Wallet> = ArrayList()

    fun addItems(items: List<Wallet>) {
        // Replaces the list reference instead of copying it. At runtime the argument must be an
        // ArrayList, or the cast throws ClassCastException.
        list = items as ArrayList<Wallet>
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletHolder {
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.wallet_adapter, parent, false)
        return WalletHolder(mView)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: WalletHolder, position: Int) {
        holder.bind(WalletMapper.map(list[position]))
    }
}
