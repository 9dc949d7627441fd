/*
 * Places one passenger on a seat number and decker, with an optional trip id.
 */
package br.com.eldatec.core.domain.booking

data class BookingSeat (
    var passengerId: Long,
    var number: Int,
    var decker: Int,
    var tripId: Long? = null
)
