/*
 * Holds a discount amount plus a unit code saying how to apply it.
 */
package br.com.eldatec.core.domain

data class DiscountAvailable (
    var discount: Double,
    var discountUnity: String
) {
    fun isPercentage(): Boolean {
        // Exact, case-sensitive match: only "P" counts as percentage.
        return discountUnity == "P"
    }
}
