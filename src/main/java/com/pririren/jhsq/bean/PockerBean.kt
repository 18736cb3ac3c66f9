package com.pririren.jhsq.bean

/**
 *  @explain: 扑克返回数据
 */
class PockerBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data: MutableList<String> = ArrayList()

}
