// Stand-in for Zendesk Chat SDK v2 (zendesk.chat): whether the pre-chat form asks for a field.
package zendesk.chat

enum class PreChatFormFieldStatus {
    OPTIONAL,
    HIDDEN
}
