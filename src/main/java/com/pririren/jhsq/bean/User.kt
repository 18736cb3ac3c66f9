/*
 * Holds a user's room and profile fields as strings that start empty, and is Serializable.
 */
package com.pririren.jhsq.bean

import java.io.Serializable

class User : Serializable {
    var id = ""
    var room_no = ""
    var user_id = ""
    var manager = ""
    var on_line = ""
    var head_picture = ""
    var nickname = ""
    var cover_picture = ""
}
