/*
 * Reads three on/off settings from shared preferences, "music", "vibrate" and "hm", each of which
 * is true when it was never saved.
 */
package com.pririren.jhsq.utils

import com.pririren.jhsq.config.Config

class SettingUtils {

    companion object{
        fun music():Boolean{
            return  Config.sharedPreferences.getBoolean("music", true)
        }
        fun vibrate():Boolean{
            return Config.sharedPreferences.getBoolean("vibrate",true)
        }
        fun homemusice():Boolean{
            return Config.sharedPreferences.getBoolean("hm",true)
        }
    }



}
