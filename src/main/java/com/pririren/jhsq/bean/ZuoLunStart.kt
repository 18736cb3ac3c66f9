package com.pririren.jhsq.bean

/**
 * The revolver's "startgame" socket message: the loaded chambers and the player who shoots next.
 */
class ZuoLunStart {

    var message: Message = Message()

    class Message {

        var numbers: ArrayList<Int> = ArrayList()
        var nextUserData: NextUserData = NextUserData()

        class NextUserData {

            var user_id: String = ""
        }
    }
}
