/*
 * Wraps a status and info string around a Data block of profile and setting fields, each starting
 * empty.
 */
package com.pririren.jhsq.bean

class UserInfo {
    var status = ""
    var info = ""
    /**
     * Data starts as an empty instance rather than null.
     */
    var data = Data()

    class Data {
        var user_id = ""
        var sex = ""
        var head_picture = ""
        var age = ""
        var nickname = ""
        var signature = ""
        var hobby = ""
        var token = ""
        var shock = ""//是否开启震动
        var sound_effects = ""//是否开启音效
        var automatic_entry = ""//掉线自动入房
        var auto_start = ""//自动开始
        var hideBottomAd = ""//是否隐藏底部广告
    }
}
