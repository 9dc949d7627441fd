/*
 * Shows a pending Pix payment and its final outcome. onCreate attaches the button listeners and
 * the state observer, then shows the progress bar. Next, extras starts payment listening and fills
 * the QR image, the copyable code and the expiration text from the intent. The first state from
 * PixViewModel hides the progress bar. Confirmed and Canceled replace the QR section with a
 * success or error animation, and Error shows a snackbar.
 */
package br.com.eldatec.pix

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import br.com.eldatec.R
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.base64
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.databinding.PixActivityBinding
import br.com.eldatec.sharecoupon.presentation.PixViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(AppCompatActivity::class)
class PixActivity: Hilt_PixActivity() {

    private val viewModel: PixViewModel by viewModels()

    private val binding: PixActivityBinding by lazy {
        PixActivityBinding.inflate(layoutInflater)
    }

    /**
     * Stays empty when the intent has no "pixQrcode", and the copy button then copies an empty
     * string.
     */
    private var pixCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        copyQrCodeListener()
        navigateHomeListener()
        observers()
        // Shown before extras starts listening, so it stays visible until the first state is
        // delivered.
        showProgress(true)
        extras()
    }

    private fun extras() {
        intent.extras?.let {
            // Bundle.getLong returns 0 for a missing "id", so any intent with extras starts
            // listening, possibly with id 0.
            viewModel.listenToPayment(it.getLong("id"), this)
        }
        intent.extras?.let {
            it.getString("pixQrcode")?.let { code ->
                this@PixActivity.pixCode = code
            }
        }
        intent.extras?.let {
            it.getString("pixQrcodeBase64")?.let { codeImg ->
                this@PixActivity.binding.imageViewQRCode.base64(codeImg)
            }
        }
        intent.extras?.let {
            // The expiration is parsed with toLong, which throws on non-numeric text. The fixed
            // constant is subtracted and the result is formatted as day/month and hour:minute,
            // where kk gives hours 1–24.
            it.getString("pixExpiration")?.let { exp ->
                this@PixActivity.binding.textExpirationDate.text = "Data de Expiração: ${DateHelper.format((exp.toLong() - 10800000), "dd/MM' 'kk:mm")}"
                // This return leaves extras early so the hiding step below runs only when the
                // expiration extra is absent.
                return
            }
        }
        binding.textExpirationDate.visibility = View.GONE
    }

    private fun observers() {
        lifecycleScope.launch {
            viewModel.state.observe(this@PixActivity, Observer {

                // Any state, including Error, hides the progress bar.
                showProgress(false)

                // This is used as a statement, so any other State subtype is ignored.
                when (it) {
                    PixViewModel.State.Confirmed -> confirmed()
                    PixViewModel.State.Canceled -> canceled()
                    is PixViewModel.State.Error -> showError(it.error)
                }

            })
        }
    }

    private fun showProgress(showing: Boolean) {
        if (showing) {
            binding.progressBar.visibility = View.VISIBLE
        } else {
            binding.progressBar.visibility = View.GONE
        }
    }

    private fun confirmed() {
        binding.textQRCode.text = getString(R.string.pix_confirmed_msg)
        binding.textExpirationDate.visibility = View.GONE
        // INVISIBLE keeps the image's layout space while the button is collapsed with GONE.
        binding.imageViewQRCode.visibility = View.INVISIBLE
        binding.btCopyQRCode.visibility = View.GONE
        binding.successAnimation.visibility = View.VISIBLE
        binding.textExpirationDate.visibility = View.GONE
        binding.successAnimation.playAnimation()
    }

    private fun canceled() {
        binding.textQRCode.text = getString(R.string.pix_canceled_msg)
        binding.textExpirationDate.visibility = View.GONE
        binding.imageViewQRCode.visibility = View.INVISIBLE
        binding.btCopyQRCode.visibility = View.GONE
        binding.errorAnimation.visibility = View.VISIBLE
        binding.textExpirationDate.visibility = View.GONE
        binding.errorAnimation.playAnimation()
    }

    private fun showError(msg: String) = Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).also { it.show() }

    private fun copyQrCodeListener() {
        binding.btCopyQRCode.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipboardData = ClipData.newPlainText("pix", this.pixCode)
            clipboard.setPrimaryClip(clipboardData)
            Toast.makeText(this, "Copiado!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun navigateHomeListener() {
        binding.btPixBackHomepage.setOnClickListener {
            // Anko's startActivity opens the dashboard without finishing this activity, so it
            // remains on the back stack.
            startActivity<DashboardActivity>()
        }
    }

}
