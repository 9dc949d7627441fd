// Stand-in for Zendesk Messaging SDK (zendesk.messaging): the chat screen. No Zendesk account or
// agent is behind it: it shows who the visitor is (zendesk.chat profile), a pre-chat form for the
// fields the ChatConfiguration does not hide, and the messages the user types, kept in memory for
// as long as the process lives. The app's manifest declares it.
package zendesk.messaging

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo

/**
 * Builds its screen in code from the first ChatConfiguration in the intent (or a default one) and
 * from the Chat profile, and writes the form's fields back to that profile only when a message is
 * sent. Unlike the Zendesk SDK, where the engines carry the conversation, withEngines here drops
 * the engines it is given, and nothing that is sent gets an answer. With agent availability
 * enabled, the screen always shows a fixed notice that no agent is available instead of checking
 * whether agents are online.
 */
class MessagingActivity : AppCompatActivity() {

    private lateinit var messagesView: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val configurations = intent.getSerializableExtra(EXTRA_CONFIGURATIONS) as? ArrayList<Configuration>
        val configuration = configurations?.filterIsInstance<ChatConfiguration>()?.firstOrNull()
            ?: ChatConfiguration.builder().build()
        val profile = Chat.INSTANCE.providers()?.profileProvider()
        val visitor = profile?.visitorInfo

        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(this).apply {
            text = "Atendimento"
            textSize = 20f
        })
        root.addView(TextView(this).apply {
            text = listOfNotNull(visitor?.name, visitor?.email).filter { it.isNotBlank() }
                .joinToString(" · ").ifEmpty { "Visitante" }
        })

        // The pre-chat form asks for each field the configuration does not hide.
        val nameField = preChatField(root, configuration.nameFieldStatus, "Nome", visitor?.name,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        val emailField = preChatField(root, configuration.emailFieldStatus, "E-mail", visitor?.email,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        val phoneField = preChatField(root, configuration.phoneFieldStatus, "Telefone", visitor?.phoneNumber,
            InputType.TYPE_CLASS_PHONE)

        if (configuration.agentAvailabilityEnabled) {
            root.addView(TextView(this).apply {
                text = "Nenhum atendente disponível no momento. Deixe sua mensagem que responderemos em breve."
            })
        }

        messagesView = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(this).apply { addView(messagesView) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        messages.forEach { showMessage(it) }

        val input = EditText(this).apply { hint = "Digite sua mensagem" }
        val send = Button(this).apply { text = "Enviar" }
        root.addView(LinearLayout(this).apply {
            addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(send)
        })
        send.setOnClickListener {
            val message = input.text.toString().trim()
            if (message.isEmpty()) return@setOnClickListener
            // What the pre-chat form holds becomes the visitor's profile.
            if (nameField != null || emailField != null || phoneField != null) {
                profile?.setVisitorInfo(VisitorInfo.builder()
                    .withName(nameField?.text?.toString() ?: visitor?.name)
                    .withEmail(emailField?.text?.toString() ?: visitor?.email)
                    .withPhoneNumber(phoneField?.text?.toString() ?: visitor?.phoneNumber)
                    .build(), null)
            }
            messages.add(message)
            showMessage(message)
            input.text.clear()
        }
        setContentView(root)
    }

    private fun preChatField(root: LinearLayout, status: PreChatFormFieldStatus, label: String, value: String?, type: Int): EditText? {
        if (status == PreChatFormFieldStatus.HIDDEN) return null
        return EditText(this).apply {
            hint = label
            inputType = type
            setText(value.orEmpty())
            root.addView(this)
        }
    }

    private fun showMessage(message: String) {
        messagesView.addView(TextView(this).apply { text = "Você: $message" })
    }

    class Builder internal constructor() {

        fun withEngines(vararg engines: Engine) = this

        fun show(context: Context, vararg configurations: Configuration) {
            context.startActivity(Intent(context, MessagingActivity::class.java)
                .putExtra(EXTRA_CONFIGURATIONS, ArrayList(configurations.asList())))
        }
    }

    companion object {
        private const val EXTRA_CONFIGURATIONS = "zendesk.messaging.configurations"

        // The conversation of this process.
        private val messages = mutableListOf<String>()

        @JvmStatic
        fun builder() = Builder()
    }
}
