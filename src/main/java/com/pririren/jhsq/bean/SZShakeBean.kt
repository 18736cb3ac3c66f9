/*
 * Holds a typed message carrying a room number, a list of integer numbers, a user id and a nested
 * record describing the next user.
 */
package com.pririren.jhsq.bean

class SZShakeBean {

    var type: String = ""
    var message: Message = Message()

    class Message {

        var room_no: String = ""
        var numbers: List<Int> = ArrayList()
        var user_id: String = ""
        var nextUserData: NextUserData = NextUserData()

        class NextUserData {

            var id: String = ""
            var room_no: String = ""
            var user_id: String = ""
            var manager: String = ""
            var on_line: String = ""


        }
    }
}
