// Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps): no map tiles; the
// map is written out as text in its fragment's view: where the camera is, each marker's position,
// and the title of the marker whose info window is open.
package com.google.android.gms.maps

import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Locale

class GoogleMap internal constructor(private val view: TextView) {

    private val markers = mutableListOf<Marker>()
    private var infoWindow: Marker? = null
    private var target = LatLng(0.0, 0.0)
    private var zoom = 2f

    init {
        render()
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val position = requireNotNull(options.position) { "MarkerOptions has no position" }
        val marker = Marker(position, options.title) { infoWindow = it; render() }
        markers.add(marker)
        render()
        return marker
    }

    // The camera goes straight to the target.
    fun animateCamera(update: CameraUpdate) {
        target = update.target
        zoom = update.zoom
        render()
    }

    private fun render() {
        view.text = buildString {
            append("Mapa centrado em ${format(target)} (zoom ${zoom.toInt()})")
            markers.forEach { marker ->
                append("\n\n• Marcador em ${format(marker.position)}")
                if (marker === infoWindow && !marker.title.isNullOrEmpty()) append("\n  ${marker.title}")
            }
        }
    }

    private fun format(latLng: LatLng) =
        String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude)
}
