// Stand-in for Zendesk Chat SDK v2 (zendesk.chat): the chat screen's configuration (travels to
// the MessagingActivity stand-in inside its intent).
package zendesk.chat

import zendesk.messaging.Configuration

class ChatConfiguration private constructor(
    val agentAvailabilityEnabled: Boolean,
    val nameFieldStatus: PreChatFormFieldStatus,
    val emailFieldStatus: PreChatFormFieldStatus,
    val phoneFieldStatus: PreChatFormFieldStatus
) : Configuration {

    class Builder internal constructor() {
        private var agentAvailabilityEnabled = true
        private var nameFieldStatus = PreChatFormFieldStatus.OPTIONAL
        private var emailFieldStatus = PreChatFormFieldStatus.OPTIONAL
        private var phoneFieldStatus = PreChatFormFieldStatus.OPTIONAL

        fun withAgentAvailabilityEnabled(enabled: Boolean) = apply { agentAvailabilityEnabled = enabled }

        fun withNameFieldStatus(status: PreChatFormFieldStatus) = apply { nameFieldStatus = status }

        fun withEmailFieldStatus(status: PreChatFormFieldStatus) = apply { emailFieldStatus = status }

        fun withPhoneFieldStatus(status: PreChatFormFieldStatus) = apply { phoneFieldStatus = status }

        fun build() = ChatConfiguration(agentAvailabilityEnabled, nameFieldStatus, emailFieldStatus, phoneFieldStatus)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
