/*
 * Holds a typed message with a list of integer numbers, a user id and the next user's id, room,
 * manager and online fields, with no room_no.
 */
package com.pririren.jhsq.bean

class SZStartGame {

    var type: String = ""
    var message: Message = Message()

    class Message {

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
