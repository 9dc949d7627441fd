/*
 * Implements the loader, no-content and no-internet toggles for dialog fragments against the
 * fragment's own root view. The class is abstract, so concrete subclasses must supply
 * showLoaderTint and the group-creation pair. view!! means each call must come after onCreateView
 * has returned a view and before that view is destroyed. Unlike the activity and fragment
 * versions, showNoContent here leaves the loader as it is.
 */
package br.com.eldatec.core.presentation

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import br.com.eldatec.R

abstract class BaseDialogFragment : DialogFragment(), BaseView {

    override fun showLoader() {
        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    override fun showNoContent() {
        view!!.findViewById<TextView>(R.id.noCity).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.noCityIcon).visibility = View.VISIBLE
    }

    override fun hideNoContent() {
        view!!.findViewById<TextView>(R.id.noCity).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.noCityIcon).visibility = View.GONE
    }

    override fun showNoInternet() {
        view!!.findViewById<TextView>(R.id.noInternet).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.noInternetIcon).visibility = View.VISIBLE
    }

    override fun hideNoInternet() {
        view!!.findViewById<TextView>(R.id.noInternet).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.noInternetIcon).visibility = View.GONE
    }

}
