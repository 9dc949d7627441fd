/*
 * Shows one tracked position of a trip on a map. onCreate sets up the toolbar and asks the map
 * fragment for its map asynchronously, and only onMapReady subscribes to tripModel. It subscribes
 * only if the intent has extras. On Success it places a titled marker and zooms to it. On
 * NoContent it shows a toast and leaves the screen. Each Success adds another marker and does not
 * clear earlier ones.
 */
package br.com.eldatec.trips.presentation.view

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.eldatec.R
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.domain.Tracking
import br.com.eldatec.trips.presentation.model.ITripsModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class MapActivity : Hilt_MapActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady, before the observer that uses it is registered, so the observer
     * never sees it uninitialised.
     */
    private lateinit var mMap: GoogleMap

    @Inject
    lateinit var tripModel: ITripsModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.map_activity)

        setSupportActionBar(findViewById(R.id.toolbarBooking))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // The cast assumes the layout's map view is a SupportMapFragment, and any other type
        // throws ClassCastException; passing this as the callback is what makes onMapReady run.
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        val extras = intent?.extras
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing tripId still queries
            // with id 0.
            val tripId = extras.getLong("tripId")
            tripModel.getByTripId(tripId).observe(this, { command ->
                when (command) {
                    is BaseCommand.Success -> {
                        // The Success payload is untyped, and this cast throws if it is not a
                        // Tracking.
                        val track = command.any as Tracking

                        val latLng = LatLng(track.latitude, track.longitude)
                        // addMarker can return null, hence the safe call below; the title joins
                        // two formatted parts of the same datetime with " - ".
                        val marker = mMap.addMarker(MarkerOptions().position(latLng)
                                .title(DateHelper.format(track.datetime, "dd' 'MMM") + " - " +
                                        DateHelper.format(track.datetime, "kk:mm")))
                        marker?.showInfoWindow()

                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
                    }
                    is BaseCommand.NoContent -> {
                        Toast.makeText(this, "Viagem sem acompanhamento disponível", Toast.LENGTH_SHORT).show()
                        // The when handles only these two subtypes, so any other command is
                        // ignored.
                        super.onBackPressed()
                    }
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home)
            super.onBackPressed()

        return super.onOptionsItemSelected(item)
    }
}
