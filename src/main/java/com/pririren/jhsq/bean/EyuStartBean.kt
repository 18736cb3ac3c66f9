/*
 * A status and info reply whose data names a user and a bomb tooth number.
 */
package com.pririren.jhsq.bean

class EyuStartBean {


    var status: String = ""
    var info: String = ""
    var data: Data = Data()


    class Data {

        var userid: String = ""
        var bomb_Tooth_no: String = ""
    }
}
