/*
 * Implements every BaseView toggle for fragments by finding views by id under the fragment's root
 * view and setting them VISIBLE or GONE. The root view is asserted with !!, so calls are valid
 * only while the fragment's view exists, between onCreateView and onDestroyView. A child id
 * missing from that view is skipped through ?. instead. showLoaderTint shows the bar and tints it
 * with colorPrimary.
 */
package br.com.eldatec.core.presentation

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.eldatec.R

abstract class BaseFragment : Fragment(), BaseView {

    override fun showLoader() {
        view!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        view!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }

    override fun showLoaderTint() {
        view!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        // MULTIPLY multiplies the drawable's pixels by colorPrimary, so a white spinner takes on
        // that colour.
        view!!.findViewById<ProgressBar>(R.id.progress)?.indeterminateDrawable?.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
    }

    override fun showNoContent() {
        // Hiding the loader first keeps it from showing over the empty-state message.
        hideLoader()
        view!!.findViewById<TextView>(R.id.noCity)?.visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.noCityIcon)?.visibility = View.VISIBLE
    }

    override fun showNoContentCreateGroup() {
        hideLoader()
        view!!.findViewById<TextView>(R.id.msgGroup)?.visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.createGroup)?.visibility = View.VISIBLE
    }

    override fun hideNoContentCreateGroup() {
        view!!.findViewById<TextView>(R.id.msgGroup)?.visibility = View.GONE
        view!!.findViewById<Button>(R.id.createGroup)?.visibility = View.GONE
    }

    override fun hideNoContent() {
        view!!.findViewById<TextView>(R.id.noCity)?.visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.noCityIcon)?.visibility = View.GONE
    }

    override fun showNoInternet() {
        view!!.findViewById<TextView>(R.id.noInternet)?.visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.noInternetIcon)?.visibility = View.VISIBLE
    }

    override fun hideNoInternet() {
        view!!.findViewById<TextView>(R.id.noInternet)?.visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.noInternetIcon)?.visibility = View.GONE
    }

}
