/*
 * Mutable record of one position sample; every field defaults to zero or false.
 */
package br.com.eldatec.core.domain

data class Tracking (
    var datetime: Long = 0L,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var tracking: Boolean = false,
    var tripId: Long = 0L
)
