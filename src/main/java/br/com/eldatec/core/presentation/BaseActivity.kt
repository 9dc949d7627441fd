/*
 * Implements BaseView for activities by finding views by id in the layout the subclass set and
 * switching them between VISIBLE and GONE. The progress bar, the group-creation prompt, the
 * no-content pair and the no-internet pair are each toggled as a set. The show methods for empty
 * states hide the loader first, so the loader and the message are not shown together. The base
 * context is wrapped with ViewPump before it is attached, so inflation in every subclass passes
 * through it.
 */
package br.com.eldatec.core.presentation

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.eldatec.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : AppCompatActivity(), BaseView {

    override fun attachBaseContext(newBase: Context?) {
        newBase?.let {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(it))
        }
    }

    override fun showLoader() {
        // Lookups with ?. do nothing when the current layout has no view with that id.
        findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    override fun showLoaderTint() {
        findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        // MULTIPLY blends the spinner's indeterminate drawable with colorPrimary, so a white
        // spinner takes on that colour; the bar is looked up again rather than kept from the line
        // above.
        findViewById<ProgressBar>(R.id.progress)?.indeterminateDrawable?.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
    }

    override fun hideLoader() {
        findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }

    override fun showNoContentCreateGroup() {
        hideLoader()
        findViewById<TextView>(R.id.msgGroup)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.createGroup)?.visibility = View.VISIBLE
    }

    override fun hideNoContentCreateGroup() {
        findViewById<TextView>(R.id.msgGroup)?.visibility = View.GONE
        findViewById<Button>(R.id.createGroup)?.visibility = View.GONE
    }

    override fun showNoContent() {
        hideLoader()
        findViewById<ImageView>(R.id.noCityIcon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.noCity).visibility = View.VISIBLE
    }

    override fun hideNoContent() {
        findViewById<ImageView>(R.id.noCityIcon).visibility = View.GONE
        findViewById<TextView>(R.id.noCity).visibility = View.GONE
    }

    override fun showNoInternet() {
        findViewById<TextView>(R.id.noInternet).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.noInternetIcon).visibility = View.VISIBLE
    }

    override fun hideNoInternet() {
        findViewById<TextView>(R.id.noInternet).visibility = View.GONE
        findViewById<ImageView>(R.id.noInternetIcon).visibility = View.GONE
    }
}
