// Stand-in for Zendesk Chat SDK v2 (zendesk.chat): the visitor's profile, kept in memory.
package zendesk.chat

import com.zendesk.service.ZendeskCallback

class ProfileProvider internal constructor() {

    var visitorInfo: VisitorInfo = VisitorInfo.builder().build()
        private set

    fun setVisitorInfo(visitorInfo: VisitorInfo, callback: ZendeskCallback<Void>?) {
        this.visitorInfo = visitorInfo
        callback?.onSuccess(null)
    }
}
