/*
 * Holds a typed message naming a room, a poker_number kept as a string, a user id and a nested
 * next-user record.
 */
package com.pririren.jhsq.bean

class ShiSanCutBean {

    var type: String =""
    var message: Message = Message()

    class Message {

        var room_no: String = ""
        var poker_number: String = ""
        var user_id: String = ""
        var nextUserData: NextUserData = NextUserData()

        class NextUserData {

            var id: String =""
            var room_no: String =""
            var user_id: String =""
            var manager: String =""
            var on_line: String =""

        }
    }
}
