// Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps.model): a point in
// degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
