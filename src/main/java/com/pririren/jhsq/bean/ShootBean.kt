/*
 * Holds a typed message with a room number, a bullet_index stored as a string rather than a
 * number, a user id and a nested next-user record.
 */
package com.pririren.jhsq.bean

class ShootBean {

    var type: String = ""
    var message: Message = Message()

    class Message {

        var room_no: String = ""
        var bullet_index: String = ""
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
