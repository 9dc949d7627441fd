/*
 * Display data for one stop: formatted hour and place, plus coordinates.
 */
package br.com.eldatec.trips.presentation.view.mapper

data class StopMapped(
    var id: Long,
    var hourCityUf: String,
    var local: String,
    var lat: Double,
    var lng: Double
)
