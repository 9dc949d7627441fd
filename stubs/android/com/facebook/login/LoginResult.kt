// Stand-in for the Facebook SDK (com.facebook.login): a successful login.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult internal constructor(val accessToken: AccessToken)
