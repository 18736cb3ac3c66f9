package com.pririren.jhsq.bean

/**
 *  @explain: 规则列表
 */
class RuleBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data: MutableList<String> = ArrayList()
}
