/*
 * A status and info reply whose data is a single string; every field is empty by default.
 */
package com.pririren.jhsq.bean

class AlipayInfo {

    var status: String = ""
    var info: String = ""
    var data: String = ""
}
