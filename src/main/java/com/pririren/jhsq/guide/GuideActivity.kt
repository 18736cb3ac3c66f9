/*
 * Splash screen that waits about three seconds and then sends the user to either the login screen
 * or the main screen. If no token is stored, it goes straight to login. Otherwise it posts the
 * token to the getUserVip endpoint and picks a screen from the "status" in the reply. MyCountDown
 * holds the activity as its Context, starts the next screen, and then finishes the splash.
 * onDestroy cancels the timer if the user leaves earlier.
 */
package com.pririren.jhsq.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.login.LoginActivity
import okhttp3.FormBody

class GuideActivity : AppCompatActivity() {
    var count = 3
    lateinit var countDown: MyCountDown

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucent(this)
        setContentView(R.layout.activity_guide)
        // Counts 3000 ms with ticks every 500 ms. Only onFinish acts, about 3 s after start().
        countDown = MyCountDown(this, 3000, 500)//创建倒计时类
        countDown.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // a splash left before its time leads nowhere
        countDown.cancel()
    }

    class MyCountDown : CountDownTimer {

        /**
         * Must be an Activity: every branch of onFinish casts it to Activity to call finish().
         */
        var context: Context

        constructor(context: Context, millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {
            this.context = context
        }

        override fun onFinish() {

            // A missing token reads as the default "0", so a first launch goes to login without
            // any network call.
            if(Config.sharedPreferences.getString("token", "0") == "0"){
                context.startActivity(Intent(context, LoginActivity::class.java))
                (context as Activity).finish()
            }else{
                val httpUtils = HttpUtils()
                val url = Config.HJSQ + "index.php/api/userApi/getUserVip"
                val body = FormBody.Builder()
                    .add("token", Config.sharedPreferences.getString("token", ""))
                    .build()
                // Status -1 goes to login; 1 (VIP) and 0 (not VIP) go to main; any other answer goes to login.
                httpUtils.request(url, body) { response ->
                    val json = JSON.parseObject(response)
                    // status is compared as a string. For example, a reply {"status":"-1"} leads
                    // to login, and {"status":"0"} leads to MainActivity.
                    if (json.getString("status") == "-1") {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                        (context as Activity).finish()
                    } else if (json.getString("status") == "1" || json.getString("status") == "0") {

                        context.startActivity(Intent(context, MainActivity::class.java))
                        (context as Activity).finish()
                    } else {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                        (context as Activity).finish()
                    }
                }
            }

        }

        /**
         * Left empty, so the 500 ms ticks show nothing on screen.
         */
        override fun onTick(p0: Long) {
        }

    }

}
