// Stand-in for Zendesk Chat SDK v2 (zendesk.chat): the Chat singleton. There is no Zendesk
// account behind it; it keeps the visitor's profile in memory for the chat screen of the
// zendesk.messaging.MessagingActivity stand-in.
package zendesk.chat

import android.content.Context

enum class Chat {
    INSTANCE;

    private var providers: Providers? = null

    fun init(context: Context, accountKey: String) {
        providers = Providers()
    }

    // Null until init() has run, as in the SDK.
    fun providers(): Providers? = providers
}
