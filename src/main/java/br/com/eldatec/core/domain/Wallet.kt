/*
 * Holds one wallet entry: an amount, a Long date and a description.
 */
package br.com.eldatec.core.domain

data class Wallet (
    var value: Double = 0.0,
    var date: Long = 0L,
    var description: String = ""
)
