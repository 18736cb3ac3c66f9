/*
 * Holds a typed spin message: a type string beside a Message with the degree, a user id and a
 * nested NextUser record.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: 旋转轮盘返回数据
 */
class LunPanStartBean {
    var type: String = ""
    var message = Message()

    class Message {
        var degree: String = ""
        var user_id: String = ""
        // Starts as an empty NextUser rather than null.
        var nextUserData = NextUser()

        class NextUser {
            var id: String = ""
            var room_no: String = ""
            var user_id: String = ""
            var manager: String = ""
            var on_line: String = ""
        }
    }
}
