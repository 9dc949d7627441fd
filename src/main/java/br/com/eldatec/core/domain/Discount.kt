/*
 * Wraps a single discount amount as a Double.
 */
package br.com.eldatec.core.domain

data class Discount(var discountValue: Double)
