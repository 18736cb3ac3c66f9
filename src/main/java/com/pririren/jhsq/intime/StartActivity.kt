/*
 * Setup screen for a timed round. The player picks a number from 1 to 6 in a bottom dialog, sees
 * it in the num field, and starts InTimeActivity with that number. A rules icon fetches rule text
 * over HTTP and shows it in a RuleDialog. The num TextView is the only state the picker and the
 * start button share.
 */
package com.pririren.jhsq.intime

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.utils.FullSceenUtil
import com.pririren.jhsq.widget.ActionBar
import okhttp3.FormBody

class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FullSceenUtil.fullScreen(this)
        setContentView(R.layout.activity_start2)
        findViewById<ActionBar>(R.id.actionbar).setBackClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<RelativeLayout>(R.id.select).setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View?) {

                // A new dialog is built on each tap. Its listener is set right after show(),
                // before the user can tap a row.
                val bottomDialog = PNBottomDialog(this@StartActivity, R.style.dialog)
                bottomDialog.show()
                bottomDialog.setItemClick(object : PNBottomDialog.ItemClick {
                    override fun itemclick(value: Int) {
                        Log.e("--", value.toString())
                        // Closes the sheet, then displays the picked value, which the start button
                        // later reads back.
                        bottomDialog.dismiss()
                        findViewById<TextView>(R.id.num).setText(value.toString())
                    }

                })

            }
        })
        findViewById<RelativeLayout>(R.id.start).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@StartActivity,InTimeActivity::class.java).apply{
                   // The extra is parsed from the displayed text, so num must hold digits when
                   // start is tapped.
                   putExtra("num",findViewById<TextView>(R.id.num).text.toString().toInt())
                })

            }

        })
        // Created once and reused for every tap on the rules icon.
        val ruleDialog = RuleDialog(this, R.style.dialog22)
        findViewById<ImageView>(R.id.rules).setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View?) {
                val httpUtils = HttpUtils()
                val formBody = FormBody.Builder()
                    .add("title", "时间刚刚好")
                    .build()
                // Posts the title field to the gameRules endpoint and parses the JSON reply into
                // RuleBean.
                httpUtils.request(Config.HJSQ + "api/ArticleApi/gameRules", formBody) { json: String ->
                    Log.e("--", json)
                    val ruleBean = Gson().fromJson(json, RuleBean::class.java)
                    // Showing the dialog is moved to the main thread with runOnUiThread, because
                    // views must be touched there and the reply arrives in a callback.
                    runOnUiThread {

                        ruleDialog.show()
                        ruleDialog.setRule(ruleBean.data)
                    }
                }

            }
        })
    }
}
