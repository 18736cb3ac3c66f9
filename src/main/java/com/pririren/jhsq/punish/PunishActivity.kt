/*
 * Shows a punishment picker with four tiles and a rules icon, each opening its own dialog filled
 * with data fetched from the server. On creation the screen requests the list of punishment types
 * and keeps it in punishTypeBean. getRandomContent maps a tile index (0 to 3) to an entry in that
 * list, posts its type id with the stored token, and puts the returned title into the matching
 * dialog on the UI thread. The action bar back button, the hardware back key and the again button
 * all post "refresh" on the default EventBus before finishing.
 */
package com.pririren.jhsq.punish

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.PunishBean
import com.pririren.jhsq.bean.PunishTypeBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.DrinkDialog
import com.pririren.jhsq.dialog.RealTalkDialog
import com.pririren.jhsq.dialog.RedPackageDialog
import com.pririren.jhsq.dialog.RiskDialog
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.widget.ActionBar

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

class PunishActivity : AppCompatActivity() {

    /**
     * Built once here and reused for every rules request, so repeated taps show the same dialog
     * instance again.
     */
    lateinit var ruleDialog: RuleDialog
    /**
     * Assigned inside the types request callback, so getRandomContent checks isInitialized before
     * reading it.
     */
    lateinit var punishTypeBean: PunishTypeBean
    /**
     * These four dialogs are rebuilt on each tile click, and getRandomContent's callback writes
     * into whichever instance the field holds when the response arrives.
     */
    lateinit var redPackageDialog: RedPackageDialog
    lateinit var drinkDialog: DrinkDialog
    lateinit var realTalkDialog: RealTalkDialog
    lateinit var riskDialog: RiskDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_punish)
        StatusBarUtil.setTranslucent(this, 0)
        findViewById<ActionBar>(R.id.actionbar).setBackClick(View.OnClickListener {
            EventBus.getDefault().post("refresh")
            finish()
        })
        ruleDialog = RuleDialog(this, R.style.dialog22)
        findViewById<ImageView>(R.id.rule).setOnClickListener {
            // Sends a fixed title to the rules endpoint, then shows the dialog and fills it with
            // ruleBean.data inside runOnUiThread.
            HttpUtils().request(Config.HJSQ + "api/ArticleApi/gameRules",
                FormBody.Builder()
                    .add("title", "真心话大冒险")
                    .build(),
                { result ->
                    Log.e("--", result)
                    val ruleBean = Gson().fromJson<RuleBean>(result, RuleBean::class.java)
                    runOnUiThread {
                        ruleDialog.show()
                        ruleDialog.setRule(ruleBean.data)
                    }
                })
        }

        // A missing token is sent as an empty string. List position matters: getRandomContent
        // reads entry index, so entry 0 serves redpackage, 1 drink, 2 realtalk and 3 risk.
        HttpUtils().request(Config.HJSQ + "api/PunishmentTypeApi/List", FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", "").toString())
            .build(),
            { result ->
                punishTypeBean = Gson().fromJson<PunishTypeBean>(result, PunishTypeBean::class.java)
                runOnUiThread {

                }
            })

        findViewById<RelativeLayout>(R.id.redpackage).setOnClickListener {
            // The field is assigned before getRandomContent runs, so the response callback, which
            // looks the dialog up through this field, fills this new dialog.
            redPackageDialog = RedPackageDialog(this, R.style.dialog)
            redPackageDialog.show()
            getRandomContent(0)
            // The next button repeats the same index, and each response replaces the dialog's
            // text.
            redPackageDialog.next(View.OnClickListener {
                getRandomContent(0)
            })
        }
        findViewById<RelativeLayout>(R.id.drink).setOnClickListener {
            drinkDialog = DrinkDialog(this, R.style.dialog)
            drinkDialog.show()
            getRandomContent(1)
            drinkDialog.next(View.OnClickListener {
                getRandomContent(1)
            })
        }
        findViewById<RelativeLayout>(R.id.realtalk).setOnClickListener {
            realTalkDialog = RealTalkDialog(this, R.style.dialog)
            realTalkDialog.show()
            getRandomContent(2)
            realTalkDialog.next(View.OnClickListener {
                getRandomContent(2)
            })
        }
        findViewById<RelativeLayout>(R.id.risk).setOnClickListener {
            riskDialog = RiskDialog(this, R.style.dialog)
            riskDialog.show()
            getRandomContent(3)
            riskDialog.next(View.OnClickListener {
                getRandomContent(3)
            })
        }
        findViewById<TextView>(R.id.again).setOnClickListener {
            EventBus.getDefault().post("refresh")
            finish()
        }
    }

    /**
     * Returning true consumes the back key, so the default back handling does not also run; every
     * other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post("refresh")
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * index picks both the type entry and the dialog to update. For example, index 2 sends
     * data[2].punishment_type_id and writes the returned title into realTalkDialog.
     */
    fun getRandomContent(index: Int) {
        // Until the types request has returned there is no type to ask for; the dialog stays
        // empty and its next button asks again.
        if (!::punishTypeBean.isInitialized) return
        val httpUtils = HttpUtils()
        val postBody = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", "").toString())
            .add(
                "punishment_type_id",
                punishTypeBean.data.get(index).punishment_type_id.toString()
            )
            .build()
        httpUtils.request(Config.HJSQ + "api/GamePunishmentApi/getOneGamePunishment",
            postBody,
            { result ->

                val bean = Gson().fromJson(result, PunishBean::class.java)
                // Only indexes 0 to 3 have a branch, matching the four tiles.
                when (index) {
                    0 -> {
                        runOnUiThread {
                            redPackageDialog.updateText(bean.data.title)
                        }
                    }
                    1 -> {
                        runOnUiThread {
                            drinkDialog.updateText(bean.data.title)
                        }
                    }
                    2 -> {
                        runOnUiThread {
                            realTalkDialog.updateText(bean.data.title)
                        }
                    }
                    3 -> {
                        runOnUiThread {
                            riskDialog.updateText(bean.data.title)
                        }
                    }
                }
                // Logs the title after the UI update has been posted, so the log can appear before
                // the dialog text changes.
                Log.e("--", bean.data.title)
            })
    }
}
