/*
 * Holds a game-config response of status and info strings, plus a Data carrying the config id and
 * game identification.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: 游戏基础信息bean
 */
class GameConfigBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data = Data()

    /**
     * Starts as an empty Data, so a new instance has no null payload.
     */
    class Data {
        var game_config_id: String = ""
        var game_identification: String = ""
    }
}
