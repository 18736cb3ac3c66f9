/*
 * Holds a type and a Message carrying a user_id, a bomb_head_no and nested next-user data, all
 * starting empty.
 */
package com.pririren.jhsq.bean

class UncleStartGame {
    var type = ""
    var message = Message()

    class Message {
        var user_id = ""
        var bomb_head_no = ""
        var nextUserData = NextUserData()

        // Repeats the first five fields of User.
        class NextUserData {
            var id = ""
            var room_no = ""
            var user_id = ""
            var manager = ""
            var on_line = ""
        }
    }
}
