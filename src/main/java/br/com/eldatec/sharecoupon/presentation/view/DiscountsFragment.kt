/*
 * Shows the user's discount description, coupon code and count of coupons used, and lets them
 * share or copy that code. onViewCreated registers observers on three view model LiveData values
 * and the button listeners, then starts loadData, so values the load publishes reach the TextViews
 * already watching them. The share and copy actions read the code back from the coupon TextView
 * rather than from the view model, so they use whatever text the observer last set.
 */
package br.com.eldatec.sharecoupon.presentation.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import br.com.eldatec.R
import br.com.eldatec.sharecoupon.presentation.DiscountsViewModel

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class DiscountsFragment : Hilt_DiscountsFragment() {

    /**
     * viewModels() scopes this view model to the fragment, so it survives view recreation while
     * the fragment lives.
     */
    private val viewModel : DiscountsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View { return inflater.inflate(R.layout.my_discounts_activity, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observers()
        listeners()
        // Launched in the fragment's lifecycleScope, so the load is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch{ viewModel.loadData() }
    }

    private fun listeners(){
        requireView().findViewById<Button>(R.id.share).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // The code is read at click time; before the coupon observer fires, this uses the
            // layout's initial text.
            val shareBody = "Use meu código ${requireView().findViewById<TextView>(R.id.coupon).text} e ganhe desconto na sua próxima viagem. Baixe o app em: https://routeapp.example/share"
            intent.putExtra(Intent.EXTRA_SUBJECT, "RouteApp")
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            // Wrapping in a chooser asks the user to pick a target app on every share.
            startActivity(Intent.createChooser(intent, "Compartilhar"))
        }

        requireView().findViewById<ImageView>(R.id.copy).setOnClickListener {
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Cupom", requireView().findViewById<TextView>(R.id.coupon).text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireActivity(), "Copiado!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun observers() {
        // Tied to viewLifecycleOwner, so observers are removed with the view; a null value is
        // skipped and the previous text stays.
        viewModel.description.observe(viewLifecycleOwner, Observer { description ->
            description?.let {
                requireView().findViewById<TextView>(R.id.discountText).text = it
            }
        })
        viewModel.coupon.observe(viewLifecycleOwner, Observer { coupon ->
            coupon?.let {
                requireView().findViewById<TextView>(R.id.coupon).text= it
            }
        })
        viewModel.couponsUsed.observe(viewLifecycleOwner, Observer { couponUsed->
            couponUsed?.let {
                requireView().findViewById<TextView>(R.id.couponUsed).text = it.toString()
            }
        })
    }
}
