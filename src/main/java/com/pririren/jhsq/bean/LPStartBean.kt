/*
 * Holds a spin-start response whose Data pairs a degree, kept as a string, with a user id.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: 开始旋转的随机数返回数据
 */
class LPStartBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data = Data()

    class Data {
        var degree: String = ""
        var user_id: String = ""

    }
}
