/*
 * Holds a typed message with room_no, cut_tooth_no and bomb_tooth_no, all as strings, plus a user
 * id and a nested next-user record.
 */
package com.pririren.jhsq.bean

class StartGameBean {

    var type: String = ""
    var message: Message = Message()


    class Message {

        var room_no: String = ""
        var cut_tooth_no: String = ""
        var bomb_tooth_no: String = ""
        var user_id: String = ""
        var nextUserData: NextUserData = NextUserData()


        class NextUserData {

            var id: String =""
            var room_no: String =""
            var user_id: String = ""
            var manager: String = ""
            var on_line: String = ""


        }
    }
}
