/*
 * Reports whether the stored count for a type has reached the free limit saved under "freenum".
 */
package com.pririren.jhsq.utils

import com.pririren.jhsq.config.Config

class CheckFreeNumUtils {

    companion object {
        fun checkFreeNum(type: String): Boolean {
            var num = Config.sharedPreferences.getInt(type, 0)
            var freenum = Config.sharedPreferences.getString("freenum", "")!!
            return num >= freenum.toInt()
        }
    }

}
