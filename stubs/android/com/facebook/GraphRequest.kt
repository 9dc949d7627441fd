// Stand-in for the Facebook SDK (com.facebook): the Graph API "me" request, answered from the
// access token itself (no Facebook server): id, name, first_name, last_name and email, as many of
// them as the "fields" parameter asks for ("id,name" by default); no e-mail when the token has
// none. The callback runs on the main thread, as in the SDK.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject, response: GraphResponse)
    }

    var parameters = Bundle()

    fun executeAsync() {
        val email = accessToken?.email.orEmpty()
        val name = accessToken?.name.orEmpty()
        val values = mapOf(
            "id" to (email.lowercase().hashCode().toLong() and 0xffffffffL).toString(),
            "name" to name,
            "first_name" to name.substringBefore(' '),
            "last_name" to name.substringAfter(' ', ""),
            "email" to email
        )
        val json = JSONObject()
        (parameters.getString("fields") ?: "id,name").split(',').map { it.trim() }.forEach { field ->
            val value = values[field]
            if (value != null && !(field == "email" && value.isEmpty())) json.put(field, value)
        }
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(json, GraphResponse(json)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) =
            GraphRequest(accessToken, callback)
    }
}
