/*
 * Sends the title 金陵十三钗 to the gameRules endpoint when tapped, parses the JSON reply into a
 * RuleBean with Gson, and shows the rules dialog with its data.
 */
package com.pririren.jhsq.shisan

import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog

import okhttp3.FormBody

class RuleClickListener(
    private val activity: ShiSanActivity
    ,private val ruleDialog: RuleDialog
):View.OnClickListener {
    override fun onClick(view: View?) {
        var httpUtils = HttpUtils()
        var url = Config.HJSQ + "api/ArticleApi/gameRules"
        var formBody = FormBody.Builder()
            .add("title","金陵十三钗")
            .build()
        httpUtils.request(url, formBody, fun(text: String) {
            Log.e("--",text)
            val fromJson = Gson().fromJson(text, RuleBean::class.java)
            // The dialog is shown and filled inside runOnUiThread because its views may only be
            // changed on the UI thread.
            activity.runOnUiThread(Runnable {
                ruleDialog.show()
                ruleDialog.setRule(fromJson.data)
            })
        })
    }
}
