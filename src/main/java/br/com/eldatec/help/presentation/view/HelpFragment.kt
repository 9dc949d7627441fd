/*
 * Shows the help screen: a list of FAQ entries from HelpViewModel and an ask button that opens
 * Zendesk messaging with the chat engine. onViewCreated wires the button, registers the observers,
 * creates the adapter and layout manager, shows the loader and then asks the view model for data.
 * The faq and error observers both hide the loader; faq fills the list, and error shows the
 * no-content state. The user observer rebuilds the chat configuration and visitor info each time
 * it emits, and the ask button opens chat with the configuration built most recently.
 */
package br.com.eldatec.help.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Faq
import br.com.eldatec.core.presentation.BaseFragment
import br.com.eldatec.help.presentation.view.custom.FaqAdapter
import br.com.eldatec.help.presentation.viewmodel.HelpViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.messaging.MessagingActivity

@AndroidEntryPoint(BaseFragment::class)
class HelpFragment : Hilt_HelpFragment() {

    private val viewModel by viewModels<HelpViewModel>()
    private lateinit var adapter: FaqAdapter

    /**
     * Set only in getConfigs, which runs from the user observer.
     */
    private lateinit var configuration: ChatConfiguration

    @Inject
    lateinit var sharedPref: SharedPref

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.help_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.ask).setOnClickListener {
            // The ASK event is logged before the messaging screen opens.
            Analytics.log(requireContext(), "ASK")
            MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .show(
                    view.context,
                    configuration
                )
        }

        // LiveData delivers values to viewLifecycleOwner observers only once the view is started,
        // so the adapter created by setUp exists before populate runs.
        observers()
        setUp()
        showLoader()
        // The loader is already showing here; it is hidden by whichever of the faq or error
        // observers fires first.
        viewModel.get(this)
    }

    /**
     * Visitor info is set from the arguments, with empty strings when there is no user. With a
     * user the pre-chat name, email and phone fields are hidden; without one they are asked.
     */
    private fun getConfigs(hasUser: Boolean, mail: String = "", name: String = "") {
        if (!hasUser) {
            // Agent availability is disabled in both branches; they differ only in the hidden
            // pre-chat fields.
            configuration = ChatConfiguration.builder()
                .withAgentAvailabilityEnabled(false)
                .build()
        } else {
            configuration = ChatConfiguration.builder()
                .withAgentAvailabilityEnabled(false)
                .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .withEmailFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .withNameFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .build()
        }

        // providers() can be null, so visitor info is set only when chat providers are available.
        val chatApi = Chat.INSTANCE.providers();
        chatApi?.profileProvider()
            ?.setVisitorInfo(VisitorInfo.builder().withEmail(mail).withName(name).build(), null);
    }

    fun setUp() {
        // The adapter is only created here; populate attaches it to the RecyclerView.
        adapter = FaqAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerFaq)
            ?.layoutManager = LinearLayoutManager(requireActivity())
    }

    private fun observers() {
        viewModel.faq.observe(viewLifecycleOwner) { data ->
            hideLoader()
            // A null list still hides the loader but leaves the list untouched.
            data?.let {
                populate(data)
            }
        }
        viewModel.error.observe(viewLifecycleOwner) {
            hideLoader()
            // The error value is ignored; any error shows the no-content state.
            showNoContent()
        }

        viewModel.user().observe(viewLifecycleOwner) { user ->
            if (user == null) {
                getConfigs(false)
            } else {
                // The user's userName is passed as the chat email, and name as the visitor name.
                getConfigs(true, user.userName, user.name)
            }
        }
    }

    private fun populate(items: List<Faq>) {
        adapter.addItems(items)
        // The adapter is reassigned on every update and then refreshed in full, whatever addItems
        // changed.
        requireView().findViewById<RecyclerView>(R.id.recyclerFaq)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
