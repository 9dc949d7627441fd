/*
 * Holds a coupon id with an optional value and an optional percentage.
 */
package br.com.eldatec.core.domain

data class Coupon(
        var id: Long,
        var value: Double?,
        var percentage: Int?
)
