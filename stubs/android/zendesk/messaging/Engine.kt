// Stand-in for Zendesk Messaging SDK (zendesk.messaging): what MessagingActivity talks through.
package zendesk.messaging

interface Engine
