// Stand-in for the Facebook SDK (com.facebook): the answer of a Graph API request.
package com.facebook

import org.json.JSONObject

class GraphResponse internal constructor(val jsonObject: JSONObject?)
