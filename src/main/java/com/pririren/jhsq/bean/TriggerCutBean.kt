/*
 * Holds a typed message with room_no, cut_head_no and bomb_head_no strings and a user id; its
 * next-user class is named NextUser, not NextUserData.
 */
package com.pririren.jhsq.bean

class TriggerCutBean {

    var type: String = ""
    var message: Message = Message()

    class Message {

        var room_no: String = ""
        var cut_head_no: String = ""
        var bomb_head_no: String = ""
        var user_id: String = ""
        var nextUserData: NextUser = NextUser()

        class NextUser {

            var id: String = ""
            var room_no: String = ""
            var user_id: String = ""
            var manager: String = ""
            var on_line: String = ""
            
        }
    }
}
