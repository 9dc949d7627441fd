/*
 * Mutable record whose fields all default to zero or empty, so it can be built without arguments.
 */
package br.com.eldatec.core.domain

data class DiscountFirstTrip(
    var createdAt: Long = 0,
    var endDate: Long = 0,
    var name: String = "",
    var startDate: Long = 0,
    var typeValue: String = "",
    var value: Double = 0.0
)
