/*
 * Holds a room response of status and info, plus a Data with the room number, name, ids and member
 * list; every field starts non-null.
 */
package com.pririren.jhsq.bean

import java.io.Serializable

/**
 *  @explain: 创建房间数据JavaBean
 */
class JoinRoomBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data = Data()

    /**
     * Only Data implements Serializable, so Java serialization of it also needs every element of
     * userlist to be serializable.
     */
    class Data : Serializable {
        var room_no: String = ""
        var room_name: String = ""
        var id: String = ""
        var game_config_id: String = ""
        var game_identification: String = ""
        var userlist: MutableList<User> = ArrayList()
    }
}
