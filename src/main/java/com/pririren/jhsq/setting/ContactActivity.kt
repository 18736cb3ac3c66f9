/*
 * Shows customer-service contact details. onCreate posts the stored token to the serviceUser
 * endpoint and parses the reply into KeFuBean. Then, on the UI thread, it fills the QQ, WeChat and
 * public-account text views and loads the account image with Glide.
 */
package com.pririren.jhsq.setting

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.KeFuBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.widget.ActionBar
import okhttp3.FormBody
import androidx.appcompat.app.AppCompatActivity

class ContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        StatusBarUtil.setColor(this, Color.TRANSPARENT)

        findViewById<ActionBar>(R.id.actionbar).setBackClick { finish() }
        HttpUtils().request("${Config.HJSQ}api/UserCenterApi/serviceUser",
                FormBody.Builder().add("token", Config.sharedPreferences.getString("token", "")).build()) {
            val keFuBean = Gson().fromJson(it, KeFuBean::class.java)
            runOnUiThread {
                findViewById<TextView>(R.id.q2).text = keFuBean.data.qq
                // The view with id tel receives the weixin_kefu value.
                findViewById<TextView>(R.id.tel).text = keFuBean.data.weixin_kefu
                findViewById<TextView>(R.id.guanzhu).text = "请关注公众号：" + keFuBean.data.weixin_mp_name

                // icon_toux is shown while the image loads and stays if the load fails.
                Glide.with(this).load(keFuBean.data.weixin_mp).placeholder(R.mipmap.icon_toux).error(R.mipmap.icon_toux)
                        .into(findViewById<ImageView>(R.id.ma))
            }

        }
    }
}
