/*
 * Parses the message with Gson as a PokerBean and replaces the shared ShiSanActivity.pokerlist
 * with its data.
 */
package com.pririren.jhsq.shisan

import com.google.gson.Gson
import com.pririren.jhsq.bean.PokerBean

object PokersHandler : (String)->Unit{
    override fun invoke(msg: String) {
        val gson = Gson()
        val pokerBean = gson.fromJson<PokerBean>(msg,PokerBean::class.java)
        ShiSanActivity.pokerlist = pokerBean.data
    }
}
