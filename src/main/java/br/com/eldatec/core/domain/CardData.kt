/*
 * Card details, each defaulting to empty so an instance needs no arguments.
 */
package br.com.eldatec.core.domain

data class CardData(
    var brand: String = "",
    var display_number: String = "",
    var holder_name: String = "",
    var month: String = "",
    var year: String = ""
)
