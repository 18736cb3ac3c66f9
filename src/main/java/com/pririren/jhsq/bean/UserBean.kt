/*
 * Holds a user's account, setting and profile fields, each a String that starts empty rather than
 * null.
 */
package com.pririren.jhsq.bean

class UserBean {
    var user_id = ""
    var mobile = ""
    var user_no = ""
    var parent_id = ""
    var rank_id = ""
    var expiration_time = ""
    var alipay_name = ""
    /**
     * Flags such as vip and shock are strings, so callers compare text.
     */
    var vip = ""
    var shock = ""
    var sound_effects = ""
    var automatic_entry = ""
    var auto_start = ""
    var is_password = ""
    var is_pay_password = ""
    var sex = ""
    var user_code = ""
    var nickname = ""
    var head_picture = ""
    var photo_count = ""
    var user_photo = ""
    var signature = ""
    var birthday = ""
    var token = ""
}
