/*
 * Holds a punishment-type response of status and info, plus a list of Type entries, each with an
 * id, a name and a brief.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: 惩罚类型列表
 */
class PunishTypeBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data: MutableList<Type> = ArrayList()

    class Type {
        var punishment_type_id: String = ""
        var name: String = ""
        var brief: String = ""
    }
}
