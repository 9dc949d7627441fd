/*
 * Pairs a Coupon with an erro string in one object.
 */
package br.com.eldatec.core.domain

data class CouponResponse(
        var coupon: Coupon,
        var erro: String
)
