// Stand-in for the Facebook SDK (com.facebook): the outcome of a login.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
