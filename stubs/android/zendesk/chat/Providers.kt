// Stand-in for Zendesk Chat SDK v2 (zendesk.chat): the providers handed out by Chat.
package zendesk.chat

class Providers internal constructor() {

    private val profileProvider = ProfileProvider()

    fun profileProvider(): ProfileProvider = profileProvider
}
