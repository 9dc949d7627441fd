/*
 * Holds one bus seat's layout position and whether it is taken.
 */
package br.com.eldatec.core.domain

data class Seat(
    var id: Long,
    var busTypeId: Long,
    var decker: Int,
    var number: Int,
    var window: Boolean,
    var side: String,
    var row: Int,
    var busy: Boolean
) {

}
