package com.pririren.jhsq.bean

/**
 *  @explain: 惩罚bean
 */
class PunishBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data = Data()

    /**
     * title defaults to empty, so an unfilled Data reads as blank.
     */
    class Data {
        var title: String = ""
    }
}
