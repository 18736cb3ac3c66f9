/*
 * Wraps status and info around a list of Items, each with title, content, type, item_id and
 * link_url.
 */
package com.pririren.jhsq.bean

class ZHWBean {
    var status = ""
    var info = ""
    var data: List<Item> = ArrayList()

    class Item {
        var title = ""
        var content = ""
        var type = ""
        var item_id = ""
        var link_url = ""//链接
    }
}
