// Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps): the fragment that
// holds the map (see GoogleMap: a text view of the camera and markers). getMapAsync() hands the
// map over on the main thread once the fragment's view exists.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pad = (16 * resources.displayMetrics.density).toInt()
        val view = TextView(requireContext()).apply {
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.rgb(0xE5, 0xEE, 0xDC))
            setTextColor(Color.rgb(0x20, 0x20, 0x20))
            textSize = 16f
        }
        map = GoogleMap(view)
        pending.forEach { deliver(it) }
        pending.clear()
        return view
    }

    override fun onDestroyView() {
        map = null
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (map == null) pending.add(callback) else deliver(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { map?.let { callback.onMapReady(it) } }
    }
}
