/*
 * Shows the user's wallet balance and a list of wallet entries. When the view is created, setUp
 * builds the list's layout manager and adapter, observers registers handlers on both view models'
 * live data, and then the account and wallet view models are asked to load. Each observer updates
 * its own part of the screen as results arrive. setUp must run before any result arrives, because
 * populate relies on the adapter it creates.
 */
package br.com.eldatec.wallet.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.domain.Wallet
import br.com.eldatec.core.presentation.BaseFragment
import br.com.eldatec.wallet.presentation.view.custom.WalletAdapter
import br.com.eldatec.wallet.presentation.viewmodel.WalletViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class WalletFragment : Hilt_WalletFragment() {

    /**
     * viewModels() scopes both view models to this fragment, so they survive configuration changes
     * with it.
     */
    private val viewModel by viewModels<WalletViewModel>()
    private val accountViewModel by viewModels<AccountViewModel>()

    lateinit var adapter: WalletAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.wallet_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUp()
        observers()

        // The balance stays hidden behind its progress bar until userLoaded emits.
        requireView().findViewById<ProgressBar>(R.id.progressWallet).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.walletValue).visibility = View.GONE
        accountViewModel.getUser(this)

        showLoader()
        viewModel.get(this)
    }

    fun observers() {
        // On a null user the spinner still hides and the balance view is shown with whatever text
        // it already had.
        accountViewModel.userLoaded.observe(viewLifecycleOwner) { user ->
            requireView().findViewById<ProgressBar>(R.id.progressWallet).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.walletValue).visibility = View.VISIBLE
            user?.let {
                requireView().findViewById<TextView>(R.id.walletValue).text = MoneyHelper.money(it.walletValue)
            }
        }
        viewModel.transactions.observe(viewLifecycleOwner) {
            hideLoader()
            it?.let { transactions -> populate(transactions) }
        }
        // An error only shows a snackbar; the loader shown before viewModel.get is not hidden on
        // this path.
        viewModel.error.observe(viewLifecycleOwner) {
            it?.let {
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.layout),
                    "Não foi possível carregar as informações, tente novamente",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        viewModel.noContent.observe(viewLifecycleOwner) {
            it?.let {
                hideLoader()
                showNoContent()
            }
        }
    }

    fun setUp() {
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        // The adapter is created here but attached to the RecyclerView only when populate receives
        // a non-empty list.
        adapter = WalletAdapter()
    }

    private fun populate(items: List<Wallet>) {
        // An empty list leaves the adapter and the RecyclerView untouched.
        if (items.isEmpty()) return

        adapter.addItems(items)
        // The adapter is reattached on every call and then fully refreshed.
        requireView().findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

}
