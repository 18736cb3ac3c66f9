/*
 * A status and info reply whose data has a type and a message that names a user and a bomb wire
 * number.
 */
package com.pririren.jhsq.bean

class BombStartBean {

    var status: String = ""
    var info: String = ""
    var data: Data = Data()

    class Data {

        var type: String = ""
        var message: Message = Message()

        class Message {

            var user_id: String = ""
            var bomb_wireway_no: String = ""

        }
    }
}
