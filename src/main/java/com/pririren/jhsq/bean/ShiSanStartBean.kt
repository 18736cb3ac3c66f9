/*
 * Holds a typed message with a user id, a mutable list of pokerData strings and a nested record
 * for the next user.
 */
package com.pririren.jhsq.bean

class ShiSanStartBean {

    var type: String = ""
    var message: Message = Message()

    class Message {

        var user_id: String = ""
        var pokerData: ArrayList<String> = ArrayList()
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
