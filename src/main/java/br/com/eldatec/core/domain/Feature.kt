/*
 * Mutable record of departure, arrival, date, old and current price, and an image string.
 */
package br.com.eldatec.core.domain

data class Feature(
    var id: Long = 0,
    var departure: String = "",
    var arrival: String = "",
    var date: Long = 0,
    var oldPrice: Double = 0.0,
    var price: Double = 0.0,
    var image: String = ""
)
