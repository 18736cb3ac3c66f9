/*
 * Signs a user in either by phone number and SMS code or through WeChat authorization. On success
 * it stores the returned token, user id and user JSON through Config.editor, opens MainActivity
 * and closes itself. onCreate wires every view: a first-run agreement dialog pair, the code button
 * that requests an SMS and starts MyCountDownLogin, the login button, and the WeChat icon that
 * sends an authorization request. The WeChat path continues only through EventBus: onEvent
 * receives the code, and getAccessToken, getUserInfo and thirdLogin then run as a chain of network
 * callbacks. Both sign-in paths require the agree toggle to be selected first.
 */
package com.pririren.jhsq.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.Application
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.AccessTokenBean
import com.pririren.jhsq.bean.SmsCodeBean
import com.pririren.jhsq.bean.ThirdUserBean
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.bean.WXUserInfo
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.AgreeDialog
import com.pririren.jhsq.dialog.AgreeDialog1
import com.pririren.jhsq.utils.ToastUtils
import com.pririren.jhsq.web.WebActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : AppCompatActivity() {
    var agreeDialog: AgreeDialog? = null
    var agreeDialog1: AgreeDialog1? = null
    /**
     * Code length taken from the smsCode reply; it stays 0 until a code request succeeds.
     */
    var smslen = 0
    var wxcode = ""
/**
 * Assigned in onCreate, before any click handler that uses it can run.
 */
lateinit var inputMethodManager :InputMethodManager
    override fun onStart() {
        super.onStart()
        // The check stops a repeated onStart from registering twice. Registration lasts until
        // onDestroy, so events posted while the activity is stopped still reach it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
/**
 * Nested rather than inner, so it reaches views only through context. Construction casts context
 * to Activity and looks up R.id.getcode at once, so it fails for a non-Activity context or before
 * setContentView.
 */
class MyCountDownLogin(var context: Context, millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
        var getcode: TextView = (context as Activity).findViewById(R.id.getcode)
        override fun onTick(p0: Long) {
            // Integer division drops the remainder, e.g. p0 = 45300 gives "45s".
            val s = (p0 / 1000).toString() + "s"
            Log.e("--", s)
            getcode.setTextColor(Color.parseColor("#ffffffff"))
            getcode.setTextSize(12f)
            getcode.setShadowLayer(3f, 0f, 0f, Color.parseColor("#fffed449"))
            getcode.setText(s)
            // Reasserted on every tick, so the button cannot start a new request until onFinish
            // re-enables it.
            getcode.setEnabled(false)
        }

        override fun onFinish() {
            getcode.setTextColor(Color.parseColor("#ffffffff"))
            getcode.setTextSize(12f)
            getcode.setShadowLayer(3f, 0f, 0f, Color.parseColor("#fffed449"))
            // Restores the button's idle label and makes it clickable again once the countdown
            // ends.
            getcode.setText("获取验证码")
            getcode.setEnabled(true)
        }

    }
var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarUtil.setTranslucent(this, 0)
        StatusBarUtil.setColor(this, Color.TRANSPARENT)
        inputMethodManager= getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        agreeDialog = AgreeDialog(this, R.style.dialog23)
        agreeDialog1 = AgreeDialog1(this, R.style.dialog23)
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        val vcode =findViewById<TextView>(R.id.vcode)
        vcode.setText("版本号:v$versionName")

        Log.e("--sharedpref", Config.sharedPreferences.getBoolean("isagree",false).toString())
        // Once isagree is true, later launches skip the agreement dialogs.
        if (Config.sharedPreferences.getBoolean("isagree",false)){
            agreeDialog!!.dismiss()
        }else if (!Config.sharedPreferences.getBoolean("isagree",false)){
            agreeDialog!!.show()
            // Agreeing stores isagree and commits it synchronously before the dialog closes.
            agreeDialog!!.setAgreeClick {
                Config.editor.putBoolean("isagree",true)
                Config.editor.commit()
                agreeDialog!!.dismiss()

            }

            // Declining the first dialog opens AgreeDialog1 as a second prompt.
            agreeDialog!!.setCancelClick {
                agreeDialog1!!.show()
                agreeDialog!!.dismiss()
                agreeDialog1!!.setAgreeClick {

                    Config.editor.putBoolean("isagree",true)
                    Config.editor.commit()
                    agreeDialog1!!.dismiss()

                }

                // Declining again closes the login screen without storing anything, so the next
                // launch asks again.
                agreeDialog1!!.setCancelClick {


                    agreeDialog1!!.dismiss()
                    finish()
                }


            }
        }


        findViewById<TextView>(R.id.getcode).setOnClickListener {


            // Only emptiness is checked; the number's format is left to the server.
            if (findViewById<EditText>(R.id.phone).text.toString().length==0){
                Toast.makeText(this@LoginActivity, "请输入手机号", Toast.LENGTH_SHORT).show()

            }else{
            val utils = HttpUtils()
            val url = Config.HJSQ + "api/PublicApi/smsCode"
            val body = FormBody.Builder()
                    .add("mobile", findViewById<EditText>(R.id.phone).text.toString())
                    .add("type", "1")
                    .build()
            // Only a status of 0 counts as a refusal and shows the server's info; any other value,
            // or a missing status, takes the success branch.
            utils.request(url, body) {
                var status = JSON.parseObject(it).getInteger("status")
                if (status==0){
                    runOnUiThread {
                        val jsonObject = JSON.parseObject(it)
                        Toast.makeText(this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show()
                    }
                }else{
                val smsCodeBean = Gson().fromJson(it, SmsCodeBean::class.java)
                // sms_code_len is converted with toInt, so a non-numeric value throws here.
                smslen = smsCodeBean.data.sms_code_len.toInt()
                Log.e("--", smslen.toString())
                runOnUiThread {

                    findViewById<TextView>(R.id.getcode).isEnabled=false
                    Toast.makeText(this, smsCodeBean.info, Toast.LENGTH_SHORT).show()
                    inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.code).windowToken,0)
                    // The phone field stays unfocusable for the rest of the activity's life, which
                    // moves input to the code field.
                    findViewById<EditText>(R.id.phone).isFocusable=false
                    findViewById<EditText>(R.id.code).isFocusable=true
                    findViewById<EditText>(R.id.code).isFocusableInTouchMode=true
                    findViewById<EditText>(R.id.code).requestFocus()
                    findViewById<EditText>(R.id.code).inputType=InputType.TYPE_CLASS_NUMBER
                    // A 60000 ms countdown with a 1000 ms interval, so the label counts down
                    // roughly once per second.
                    MyCountDownLogin(this@LoginActivity,60000,1000).start()
                    // 1.6 s after the earlier hide, this toggles the soft keyboard for the focused
                    // code field.
                    Handler().postDelayed({ inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS) }, 1600)
                }}
            }
        }}
        findViewById<EditText>(R.id.code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if  (p0!!.length>0){
                    if (p0.length<=smslen) {

                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // The checks run in order (phone, code, agreement), and only the first failing one shows
        // its toast.
        findViewById<RelativeLayout>(R.id.login).setOnClickListener {
            if (findViewById<EditText>(R.id.phone).text.toString().length==0){
                Toast.makeText(this@LoginActivity, "请输入手机号", Toast.LENGTH_SHORT).show()


            } else if (findViewById<EditText>(R.id.code).text.toString().length==0){
                Toast.makeText(this@LoginActivity, "请输入验证码", Toast.LENGTH_SHORT).show()

            }else if (!findViewById<TextView>(R.id.agree).isSelected){
                Toast.makeText(this@LoginActivity, "请阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show()

            }else{

                val utils = HttpUtils()
                val url = Config.HJSQ + "api/PublicApi/login"
                // The smsCode request above sends type "1" and this one sends "2"; user_no comes
                // from the ema field and may be empty.
                val body = FormBody.Builder()
                        .add("mobile", findViewById<EditText>(R.id.phone).text.toString())
                        .add("type", "2")
                        .add("code",findViewById<EditText>(R.id.code).text.toString())
                    .add("user_no",findViewById<EditText>(R.id.ema).text.toString())
                        .build()
                utils.request(url, body) {
                    var status = JSON.parseObject(it).getInteger("status")

                    if (status==0){
                        runOnUiThread {
                            val jsonObject = JSON.parseObject(it)
                            Toast.makeText(this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        val jsonObject = JSON.parseObject(it)
                    // The data member is re-serialized to a string and parsed again by Gson into
                    // UserBean.
                    val userBean = Gson().fromJson(jsonObject.getString("data"), UserBean::class.java)
                    Config.editor.putString("token",userBean.token)
                    Config.editor.putString("uid",userBean.user_id)
                    Config.editor.putString("user", JSON.toJSONString(userBean))
                    // commit writes synchronously, so the token is stored before MainActivity
                    // starts.
                    Config.editor.commit()
                        runOnUiThread {
                            Toast.makeText(this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show()
                        }

                    // Called directly in the request callback, not inside runOnUiThread like the
                    // toasts.
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()}
                }
            }


        }

        findViewById<ImageView>(R.id.wxicon).setOnClickListener {
            if (!findViewById<TextView>(R.id.agree).isSelected){
                ToastUtils.showLongToast(this,"请阅读并同意《用户协议》和《隐私政策》")

            }else{
            // The reply does not return here. The authorization code is expected to arrive later
            // as a String event in onEvent.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "diandi_wx_login";
            Application.iwxapi.sendReq(req)}
        }

        // Reset on every onCreate, so the agreement must be ticked again each time the screen is
        // created.
        findViewById<TextView>(R.id.agree).isSelected = false
        findViewById<TextView>(R.id.agree).setOnClickListener {
            // The TextView works as a checkbox: each tap flips isSelected, which the login and
            // WeChat handlers read.
            if (findViewById<TextView>(R.id.agree).isSelected) {
                findViewById<TextView>(R.id.agree).isSelected = false
            } else {
                findViewById<TextView>(R.id.agree).isSelected = true
            }
        }

        findViewById<TextView>(R.id.service).setOnClickListener {
            // Both links open WebActivity with a title and a url extra built from Config.HJSQ.
            startActivity(Intent(this, WebActivity::class.java).putExtra("title", "用户协议").putExtra("url", Config.HJSQ + "api/AboutApi/about"))
        }
        findViewById<TextView>(R.id.privates).setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java).putExtra("title", "隐私政策").putExtra("url", Config.HJSQ + "api/AboutApi/privacyProtocol"))

        }
    }

    /**
     * 接收微信授权返回的code
     */

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(code: String) {
        // ThreadMode.ASYNC runs this on an EventBus background thread. Any String posted to the
        // default bus reaches it, and each one starts a token request.
        Log.e("--", code)
        getAccessToken(code);

    }


    fun getAccessToken(code: String) {
        // The URL is assembled by plain concatenation from Config values and the code, with no URL
        // encoding.
        var url: String = Config.WXAPI + "sns/oauth2/access_token?appid=" + Config.wx_app_id +
                "&secret=" + Config.wx_app_secret + "&code=" + code + "&grant_type=authorization_code";

        val okHttpClient = OkHttpClient()
        val build = Request.Builder().url(url).get().build()
        okHttpClient.newCall(build).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("--", e.toString())

            }

            override fun onResponse(call: Call, response: okhttp3.Response) {

                // The body can be read only once, so it is kept in string for parsing.
                val string = response.body()!!.string()
                val accessTokenBean = Gson().fromJson(string, AccessTokenBean::class.java)
                // WeChat's error answer (an expired or used code) has no token: the sign-in ends here
                if (accessTokenBean?.access_token.isNullOrEmpty()) return
                // The openid from this reply is needed together with the token to query the user
                // profile.
                getUserInfo(accessTokenBean.access_token, accessTokenBean.openid)

            }

        })
    }

    fun getUserInfo(access_token: String, openid: String) {
        // Second step of the chain: the token and openid from getAccessToken select the profile
        // that thirdLogin sends to the server.
        val url = Config.WXAPI + "sns/userinfo?access_token=$access_token&openid=$openid"
        val okHttpClient = OkHttpClient()
        val build = Request.Builder().url(url).get().build()
        okHttpClient.newCall(build).enqueue(object : Callback {
            override fun onResponse(call: Call, response: okhttp3.Response) {
                val string = response.body()!!.string()
                val wxUserInfo = Gson().fromJson(string, WXUserInfo::class.java)
                // likewise an error answer has no openid
                if (wxUserInfo?.openid.isNullOrEmpty()) return
                // The profile is logged only after the login request has been started.
                thirdLogin(wxUserInfo)
                Log.e("--", string)

            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("--", e.toString())
            }

        })

    }

    fun thirdLogin(wxUserInfo: WXUserInfo) {
        val utils = HttpUtils()
        val url = Config.HJSQ + "api/PublicApi/thirdPartyLogin"

        val body = FormBody.Builder()
                .add("openid", wxUserInfo.openid)
                .add("three_party", "1")
                .add("nickname", wxUserInfo.nickname)
                .add("head_pic", wxUserInfo.headimgurl)
                .build()
        utils.request(url, body) {
            // Here status is compared as the string "1", unlike the numeric 0 check in the phone
            // login.
            val bindWXBean = Gson().fromJson(it, ThirdUserBean::class.java)
            // a refused login carries no user: its reason is shown and nothing is stored
            if (bindWXBean.status != "1") {
                runOnUiThread { Toast.makeText(this, bindWXBean.info, Toast.LENGTH_SHORT).show() }
                return@request
            }
            // The same three keys as the phone login are written, so later readers see the same
            // stored shape whichever way the user signed in.
            Config.editor.putString("token",bindWXBean.data.token)
            Config.editor.putString("user", JSON.toJSONString(bindWXBean.data))
            Config.editor.putString("uid", bindWXBean.data.user_id)
            Config.editor.commit()
          startActivity(Intent(this,MainActivity::class.java))
            finish()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart; after this, posted codes no longer reach
        // onEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
