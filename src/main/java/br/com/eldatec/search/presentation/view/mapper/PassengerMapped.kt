/*
 * Mutable display row holding a passenger's id, name, document number and seat text.
 */
package br.com.eldatec.search.presentation.view.mapper

data class PassengerMapped(var id: Long, var name: String, var rg: String, var seats: String)
