package com.pririren.jhsq.utils

import android.util.Log

import com.pririren.jhsq.config.Config

import java.text.SimpleDateFormat
import java.util.Date

class FreeNumUtils {
    companion object {
        /**
         * Resets the counter for type to zero when time1 falls on a later local calendar day than
         * time2 (the last play); within the same day the count stays.
         */
        fun resetFreeNum(time1: Long, time2: Long, type: String) {
            val date = SimpleDateFormat("yyyy-MM-dd")
            var nowtime = Date(time1)
            var timess = Date(time2)

            val nowDate = date.format(nowtime)

            val lastTimeDate = date.format(timess)
            Log.e("--", ((nowDate.toString().replace("-", "").toInt()) > (lastTimeDate.toString().replace("-", "").toInt())).toString())
            if ((nowDate.toString().replace("-", "").toInt()) > (lastTimeDate.toString().replace("-", "").toInt())) {
                Config.editor.putInt(type, 0).commit()
            }
        }

        fun setNumTime(type:String) {
            IsVipUtils().getVip {
                // Only non-VIP users are counted. If the VIP request returns status -1, the
                // callback never runs and nothing is recorded.
                if (!it){
                    var num = Config.sharedPreferences.getInt(type, 0)

                    Config.editor.putInt(type, num + 1)
                    Config.editor.putLong(type + "_time", System.currentTimeMillis()).commit()
                }
            }
        }
    }

}
