/*
 * A typed message for a room: the wire that was cut, the bomb wire, the user who acted and a
 * nested record for the next user. All fields are strings and are empty by default.
 */
package com.pririren.jhsq.bean

class BombStartGame{


    var type: String = ""
    var message:Message = Message()

    class Message {

        var room_no: String = ""
        var cut_wireway_no: String = ""
        var bomb_wireway_no: String = ""
        var user_id: String = ""
        // Created empty by default, so it is never null even when a reply leaves it out.
        var nextUserData:NextUserData =  NextUserData()
        class NextUserData{
            var id : String = ""
            var room_no: String = ""
            var user_id: String = ""
            var manager : String = ""
            var on_line : String = ""
        }


    }
}
