/*
 * Wraps status and info around a single isvip string that starts empty.
 */
package com.pririren.jhsq.bean

class VipBean {
    var status = ""
    var info = ""
    var data = Data()

    class Data {
        var isvip = ""
    }
}
