/*
 * Holds a response whose data is a list of Item entries, each an id, a name and an is_show string;
 * the list starts empty.
 */
package com.pririren.jhsq.bean

/**
 *  @explain: 轮盘物品集合
 */
class LunPanItem {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data: MutableList<Item> = ArrayList()

    class Item {
        var id: String = ""
        var name: String = ""
        var is_show: String = ""

    }
}
