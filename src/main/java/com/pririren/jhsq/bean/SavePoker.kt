/*
 * Pairs a type string with a mutable list of string entries.
 */
package com.pririren.jhsq.bean

class SavePoker {

    var type: String = ""
    var message: ArrayList<String> = ArrayList()
}
