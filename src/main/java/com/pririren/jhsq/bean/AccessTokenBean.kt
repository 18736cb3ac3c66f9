/*
 * Holds an access-token response as string fields, each empty by default.
 */
package com.pririren.jhsq.bean

class AccessTokenBean {
    var access_token: String = ""
    var expires_in: String = ""
    var refresh_token: String = ""
    var openid: String = ""
    var scope: String = ""
    var unionid: String = ""
}
