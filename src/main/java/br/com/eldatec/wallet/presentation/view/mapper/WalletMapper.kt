package br.com.eldatec.wallet.presentation.view.mapper

import br.com.eldatec.R
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.domain.Wallet

object WalletMapper {

    /**
     * Credits (zero included) are shown in the confirmation colour and debits in the danger colour.
     */
    fun map(wallet: Wallet): WalletMapped {
        return WalletMapped(
            description = wallet.description,
            price = MoneyHelper.money(wallet.value),
            date = DateHelper.format(wallet.date, "dd/MM/yyyy"),
            colorPrice = if (wallet.value >= 0) R.color.confirm_ok else R.color.danger
        )
    }
}
