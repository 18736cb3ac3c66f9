/*
 * A status and info reply that lists bill entries: id, money, time, type, order number and remark,
 * all as strings. The list is empty by default.
 */
package com.pririren.jhsq.bean

/**
 * 账单详情
 */
class ChargeDetailBean {
    var status : String = ""
    var info : String = ""
    var data : List<Detail> = arrayListOf()

    class Detail {
        var id : String = ""
        var money : String = ""
        var add_time : String = ""
        var type : String = ""
        var order_sn : String = ""
        var remark : String = ""
    }
}
