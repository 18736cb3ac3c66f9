/*
 * Shows the VIP signup screen: it loads the VIP price from the server, writes it onto the pay
 * button and loads the saved user's avatar. Tapping pay opens ChargeActivity with the current
 * price as "amount" and type 2, so the charge screen gets whatever price has arrived by the time
 * of the tap.
 */
package com.pririren.jhsq.setting

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.widget.ActionBar
import okhttp3.FormBody

//开通会员
class VipActivity : AppCompatActivity() {

    /**
     * Holds the price text from the server and stays empty until the reply to getVipPrice arrives,
     * so a tap on pay before then sends an empty amount.
     */
    var price = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)

        StatusBarUtil.setTranslucent(this, 0)
        findViewById<ActionBar>(R.id.actionbar).setBackClick {
            finish()
        }

        getVipPrice()

        findViewById<TextView>(R.id.pay).setOnClickListener {
            //支付
            startActivity(Intent(this, ChargeActivity::class.java).putExtra("amount", price).putExtra("type", 2))
        }

        // Gson yields null for the empty default string, so a user who was never saved is caught
        // by the null check below and keeps the layout's default avatar.
        var userBean = Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java)
        if (userBean != null && userBean.head_picture.length > 0) {
            Glide.with(this)
                    .load(userBean.head_picture)
                    .placeholder(R.mipmap.icon_toux)
                    .error(R.mipmap.icon_toux)
                    .into(findViewById<ImageView>(R.id.head))
        }
    }

    private fun getVipPrice() {
        var httpUtils = HttpUtils()
        var url = Config.HJSQ + "api/UserCenterApi/vipPrice"
        var body = FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .build()
        httpUtils.request(url, body) {
            var dataObject = JSON.parseObject(JSON.parseObject(it).getString("data"))

            // a refused request (no data) leaves the price and its label as they are
            price = dataObject?.getString("vip_price") ?: return@request

            // The label is set through runOnUiThread so the view is touched on the main thread,
            // whichever thread runs the request callback.
            runOnUiThread {
                findViewById<TextView>(R.id.pay).text = "开通会员￥" + price
            }

        }

    }
}
