// Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps.model): a marker on
// the map; its info window shows its title.
package com.google.android.gms.maps.model

class Marker internal constructor(
    val position: LatLng,
    val title: String?,
    private val onShowInfoWindow: (Marker) -> Unit
) {

    fun showInfoWindow() = onShowInfoWindow(this)
}
