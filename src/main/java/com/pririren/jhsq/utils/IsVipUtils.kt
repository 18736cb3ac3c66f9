/*
 * Asks the server whether the user behind the stored token is a VIP, and passes the answer to a
 * callback supplied by the caller.
 */
package com.pririren.jhsq.utils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.pririren.jhsq.bean.VipBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils

import okhttp3.FormBody

class IsVipUtils {
    fun getVip(block: (Boolean) -> Unit) {
        val httpUtils = HttpUtils()
        httpUtils.request(
                Config.HJSQ + "index.php/api/userApi/getUserVip",
                FormBody
                        .Builder()
                        .add("token", Config.sharedPreferences.getString("token", ""))
                        .build()) {
            // A status of "-1" skips the callback entirely, so the caller gets no answer at all
            // rather than false.
            if (JSON.parseObject(it).getString("status") != "-1") {
                var bean = Gson().fromJson(it, VipBean::class.java)
                // Only an isvip value of exactly "1" counts as VIP; any other value reports false.
                if (bean.data.isvip=="1"){
                    block.invoke(true)
                }else{
                    block.invoke(false)
                }

            }
        }
    }

}
