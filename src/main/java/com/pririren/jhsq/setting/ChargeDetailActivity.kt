/*
 * Shows the user's recharge history. onCreate first wires the back button and a vertical
 * RecyclerView to a ChargeDetailAdapter, then posts the stored token to the userRechargeList
 * endpoint. The response is parsed into ChargeDetailBean, and on the UI thread it either toasts
 * that there are no records or appends them to the adapter. The adapter therefore has to be
 * attached before the request is sent.
 */
package com.pririren.jhsq.setting

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.ChargeDetailBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.widget.ActionBar
import okhttp3.FormBody

class ChargeDetailActivity : AppCompatActivity() {

    lateinit var layoutManager: LinearLayoutManager
    lateinit var chargeDetailAdapter: ChargeDetailAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge_detail)
        StatusBarUtil.setTranslucent(this, 0)

        findViewById<ActionBar>(R.id.actionbar).setBackClick { finish() }

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chargeDetailAdapter = ChargeDetailAdapter(this)

        findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list).adapter = chargeDetailAdapter

        // A missing token falls back to an empty string, so the request is still sent without a
        // real token.
        HttpUtils().request("${Config.HJSQ}api/UserCenterApi/userRechargeList", FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .build()) {
            Log.e("--", it)
            // The view and adapter changes below are wrapped in runOnUiThread, so they run on the
            // main thread whichever thread delivers this callback.
            val chargeDetailBean = Gson().fromJson(it, ChargeDetailBean::class.java)
            // An empty data list only shows a toast; the list stays empty.
            if (chargeDetailBean.data.size == 0) {
                runOnUiThread { Toast.makeText(this, "暂无充值记录", Toast.LENGTH_SHORT).show() }
            } else {
                runOnUiThread { chargeDetailAdapter.add(chargeDetailBean.data) }
            }
        }
    }
}
