/*
 * Status and info strings wrap data pairing a user id with a bomb_head_no string.
 */
package com.pririren.jhsq.bean

class TriggeredMBean {


    var status: String = ""
    var info: String = ""
    var data: Data = Data()

    class Data {

        var user_id: String = ""
        var bomb_head_no: String = ""

    }
}
