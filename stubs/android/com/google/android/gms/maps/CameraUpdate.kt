// Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps): a camera move.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)
