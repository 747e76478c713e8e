package com.cyvato.novelreader.Utils

/**
 * The access token reply of WeChat's OAuth.
 */
class WXbean {
    var access_token: String? = null
    var expires_in: Int = 0
    var refresh_token: String? = null
    var openid: String? = null
    var scope: String? = null
    var unionid: String? = null
}
