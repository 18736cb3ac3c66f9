/*
 * Wraps status and info around Data payment fields, appid through sign, all strings that start
 * empty.
 */
package com.pririren.jhsq.bean

class WXPayInfo {
    var status = ""
    var info = ""
    var data = Data()

    class Data {
        var appid = ""
        var noncestr = ""
        var packages = ""
        var partnerid = ""
        var prepayid = ""
        var timestamp = ""
        var sign = ""
    }
}
