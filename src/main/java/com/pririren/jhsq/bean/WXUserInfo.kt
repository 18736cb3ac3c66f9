/*
 * Holds a user's profile strings from openid to unionid, plus a privilege list that starts empty.
 */
package com.pririren.jhsq.bean

class WXUserInfo {
    var openid = ""
    var nickname = ""
    var sex = ""
    var language = ""
    var city = ""
    var province = ""
    var country = ""
    var headimgurl = ""
    var privilege: List<String> = ArrayList()
    var unionid = ""
}
