// Stand-in for Zendesk Chat SDK v2 (zendesk.chat): the engine that puts Chat into the messaging
// screen.
package zendesk.chat

import zendesk.messaging.Engine

class ChatEngine private constructor() : Engine {

    companion object {
        @JvmStatic
        fun engine(): Engine = ChatEngine()
    }
}
