/*
 * Shows the tickets bought under the intent's "code" extra as a horizontally scrolling list, and
 * lets the user share a screenshot or open driving directions. onCreate wires the views,
 * subscribes to viewModel.tickets and then requests the tickets, so the subscription exists before
 * any emission. Each emission hides the loader, fills the adapter and starts an auto-scroll.
 * Sharing captures the window as a bitmap, writes it as a PNG and sends it through a FileProvider
 * content URI.
 */
package br.com.eldatec.trips.presentation.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.trips.presentation.view.custom.TicketAdapter
import br.com.eldatec.trips.presentation.viewmodel.TripDetailsViewModel
import com.chahinem.pageindicator.PageIndicator
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import timber.log.Timber

@AndroidEntryPoint(BaseActivity::class)
class TicketActivity: Hilt_TicketActivity() {

    private val viewModel: TripDetailsViewModel by viewModels()
    /**
     * Created in setUp; populate reads it, so setUp must run before tickets arrive.
     */
    lateinit var adapter: TicketAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ticket_activity)

        setUp()
        observers()

        val code = intent?.extras?.getString("code")
        if (code != null) {
            showLoader()
            // Only the tickets observer hides the loader, so it stays visible until the view model
            // emits.
            viewModel.getByCode(this, code)
        }
        listeners()
    }

    /**
     * Auto scroll through the tickets
     */
    private fun scrollAuto(total: Int) {
        val handler = Handler()

        // Define the code block to be executed
        handler.postDelayed(object : Runnable {
            // Index of the item last scrolled to. Each run advances one item and reposts itself
            // after 1400 ms until the last index. For total 3, it scrolls to 1 at 1.4 s and to 2
            // at 2.8 s, and the run at 4.2 s stops. With total 0 or 1, nothing scrolls.
            var count = 0

            override fun run() {
                // Change recycler item
                if (count < total - 1) {
                    findViewById<RecyclerView>(R.id.recycler).smoothScrollToPosition(++count)
                    handler.postDelayed(this, 1400)
                }
            }
        }, 1400)// start time
    }

    private fun shareContent() {
        val view: View = window.decorView.findViewById(R.id.snapshot)
        val bitmap = getScreenShot(view)
        // A random name means each share writes a new file instead of overwriting the previous
        // one.
        val fileName = UUID.randomUUID().toString()

        store(bitmap, fileName)?.let { shareImage(it) }
    }

    private fun getScreenShot(view: View): Bitmap {
        // Captures the root of the snapshot view, i.e. the whole window. createBitmap copies the
        // cache, so the bitmap stays valid after the cache is disabled.
        val rootView = view.rootView
        rootView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false
        return bitmap
    }

    // Store image in SD
    private fun store(bm: Bitmap, fileName: String): File? {
        // If the directory cannot be created, opening the stream below throws, which is caught;
        // store then returns null and shareContent shares nothing.
        val filePath = Environment.getExternalStorageDirectory().absolutePath + "/Screenshots"
        val dir = File(filePath)
        if (!dir.exists()) dir.mkdirs()
        val file = File(filePath, "$fileName.png")
        try {
            FileOutputStream(file).use { fOut ->
                bm.compress(Bitmap.CompressFormat.PNG, 85, fOut)
                fOut.flush()
            }
            return file
        }
        catch (e: Exception) {
            Timber.e(e)
        }

        return  null
    }

    private fun shareImage(file: File) {
        // The authority must match a FileProvider declared as packageName + ".fileprovider", and
        // the file must lie within that provider's configured paths.
        val uri: Uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".fileprovider", file)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        // The receiving app needs this grant to read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            startActivity(Intent.createChooser(intent, "Compartilhar ticket"))
        }
        catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun listeners() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<ImageView>(R.id.sharePrint).setOnClickListener {
            Analytics.log(this, "TICKET_SHARE")
            shareContent()
        }
    }

    private fun observers() {
        // A null emission still hides the loader but leaves the list unchanged.
        viewModel.tickets.observe(this) { data ->
            hideLoader()

            data?.let {
                // Populate the tickets list
                populate(it)
            }
        }
    }

    private fun setUp() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<PageIndicator>(R.id.pageIndicator).attachTo(findViewById<RecyclerView>(R.id.recycler))

        // The callback builds a directions URL with "lat,longi" as the destination. setPackage
        // limits the intent to that maps app package.
        adapter = TicketAdapter(selected = { lat, longi ->
            val location = "$lat,$longi"
            val uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$location&travelmode=driving&dir_action=navigate")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.google.android.apps.maps")
            startActivity(intent)
        })
    }

    private fun populate(items: List<TripBought>) {
        adapter.addItems(items)
        findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.notifyDataSetChanged()

        // Each emission starts another auto-scroll runnable alongside any still running.
        scrollAuto(items.size)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch hides the keyboard before normal dispatch continues.
        KeyboardHelper.hide(findViewById<ConstraintLayout>(R.id.layout))
        return super.dispatchTouchEvent(ev)
    }
}
