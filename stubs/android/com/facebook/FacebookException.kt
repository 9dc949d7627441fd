// Stand-in for the Facebook SDK (com.facebook): a failed Facebook operation.
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
