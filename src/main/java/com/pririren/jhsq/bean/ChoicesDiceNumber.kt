/*
 * A typed message that carries a room number, a chosen dice number and a user id.
 */
package com.pririren.jhsq.bean

class ChoicesDiceNumber {


    var type: String = ""
    var message: Message = Message()

    class Message {

        var room_no: String = ""
        var dicenumber: String = ""
        var user_id: String = ""
    }
}
