/*
 * A status and info reply whose data describes a room; only the nested Data is Serializable, so it
 * can be passed on alone.
 */
package com.pririren.jhsq.bean

import java.io.Serializable

class AddRoomBean {

    var status: String = ""
    var info: String = ""
    var data: Data = Data()

    class Data: Serializable {

        var room_no: String = ""
        var room_name: String = ""
        var id: String = ""
        var game_config_id: String = ""
        var game_identification: String = ""//游戏标识

    }
}
