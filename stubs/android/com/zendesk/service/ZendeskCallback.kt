// Stand-in for the Zendesk SDK core (com.zendesk.service): the result callback of provider calls.
package com.zendesk.service

abstract class ZendeskCallback<T> {
    abstract fun onSuccess(result: T?)
}
