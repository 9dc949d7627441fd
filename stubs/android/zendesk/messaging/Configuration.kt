// Stand-in for Zendesk Messaging SDK (zendesk.messaging): a configuration handed to the
// messaging screen (Serializable so it can travel in the screen's intent).
package zendesk.messaging

import java.io.Serializable

interface Configuration : Serializable
