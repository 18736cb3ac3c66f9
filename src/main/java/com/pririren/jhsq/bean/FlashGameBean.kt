/*
 * A status and info reply whose data wraps a list of game entries, each with id, name, icon,
 * identification, daily times, sort and a times-out flag. The list is private and is reached only
 * through getList and setList. Game is Serializable, so a single entry can be passed on alone.
 */
package com.pririren.jhsq.bean

import java.io.Serializable

class FlashGameBean {

    var status: String = ""
    var info: String = ""
    var data: Data = Data()

    class Data {
        // Starts as an empty list, so getList never returns null unless setList replaces it.
        private var list: List<Game> = arrayListOf()
        fun getList(): List<Game> = list
        fun setList(list: List<Game>) {
            this.list = list
        }

        class Game: Serializable {

            var game_config_id: String = ""
            var game_name: String = ""
            var game_icon: String = ""
            var game_identification: String = ""
            var game_daily_times: String = ""
            var sort: String = ""
            var game_times_is_out: String = ""
        }
    }
}
