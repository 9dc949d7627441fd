/*
 * Display-ready row values; colorPrice is a colour resource id.
 */
package br.com.eldatec.wallet.presentation.view.mapper

data class WalletMapped(
    var description: String,
    var price: String,
    var date: String,
    var colorPrice: Int
)
