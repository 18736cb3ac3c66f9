/*
 * Holds a music-library response whose data is an ArrayList of Music entries, each with an id, a
 * name and a special string.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: 音乐库bean
 */
class MusicBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data: ArrayList<Music> = ArrayList()

    class Music {
        var id: String = ""
        var name: String = ""
        var special: String = ""
    }
}
