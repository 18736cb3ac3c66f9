/*
 * Holds a websocket message: a type string and a Message carrying a user id, an Info profile, a
 * room number, a User list and an online count.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: websocket 返回对象
 */
class MessageBean {
    /** 消息类型 */
    var type: String = ""
    var message = Message()

    class Message {
        /** 用户Id */
        var user_id: String = ""

        // Starts as an empty Info, so its fields can be read without a null check.
        var info = Info()

        class Info {
            var nice_code: String = ""
            var user_id: String = ""
            var user_photo: String = ""
            var head_picture: String = ""
            var nickname: String = ""
            var user_code: String = ""
        }

        var room_no: String = ""

        var userlist: MutableList<User> = ArrayList()
        // Kept as a string, so it must be converted before any arithmetic.
        var online_count: String = ""
    }
}
