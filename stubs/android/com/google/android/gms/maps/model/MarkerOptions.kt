// Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps.model): what a marker
// to add looks like.
package com.google.android.gms.maps.model

class MarkerOptions {

    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }
}
