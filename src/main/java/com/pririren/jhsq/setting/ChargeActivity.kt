package com.pririren.jhsq.setting

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.AlipayInfo
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.bean.WXPayInfo
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.LoadingDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_charge.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Recharge screen. The order is created through userRecharge, then payment details are fetched for
 * Alipay (ptype 1) or WeChat Pay (ptype 2).
 */
class ChargeActivity : AppCompatActivity() {
    lateinit var loadingDialog: LoadingDialog
    var ptype = 1
    /**
     * Overwritten in onCreate from the "type" extra, which defaults to 0. A value of 2 locks the
     * amount and sends the user to MainActivity after Alipay.
     */
    var type = 2
    var handler: Handler? = null
    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and EventBus throws when the same
        // subscriber registers twice. Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge)
        StatusBarUtil.setTranslucent(this, 0)
        actionbar.setBackClick(View.OnClickListener { finish() })
        loadingDialog = LoadingDialog(this, R.style.dialog1)
        // With type 2 the amount comes from the "amount" extra as a String and cannot be edited.
        type = intent.getIntExtra("type", 0)
        if (type == 2) {
            medit.setText(intent.getStringExtra("amount"))
            medit.isEnabled = false
            medit.isFocusable = false
        }
        chargedetail.setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    this@ChargeActivity,
                    ChargeDetailActivity::class.java
                )
            )
        })

        charge.setOnClickListener(View.OnClickListener {
            // The dialog stays up until a response branch dismisses it.
            runOnUiThread { loadingDialog.show() }
            Log.e("--", "充值")
            charge()
        })
        rl_alipay.setOnClickListener(View.OnClickListener {
            wxpaycheck.setEnabled(false)
            aliypaycheck.setEnabled(true)
            ptype = 1
        })
        rl_wxpay.setOnClickListener(View.OnClickListener {
            wxpaycheck.setEnabled(true)
            aliypaycheck.setEnabled(false)
            ptype = 2
        })
        // This reads "amount" again as an Int. getIntExtra gives the default 0 when the extra
        // holds a String, so this only fills the field when an Int was passed.
        val amount = intent.getIntExtra("amount", 0)
        if (amount > 0) {
            medit.setText(amount.toString() + "")
        }
        // Message what == 1 carries a WXPayInfo. The request is built from the server's fields and
        // sent to WeChat after registerApp.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    val info = msg.obj as WXPayInfo
                    val msgApi =
                        WXAPIFactory.createWXAPI(this@ChargeActivity, Config.wx_app_id, false)
                    msgApi.registerApp(Config.wx_app_id)
                    val request = PayReq()
                    request.appId = info.data.appid
                    request.partnerId = info.data.partnerid
                    request.prepayId = info.data.prepayid
                    request.packageValue = info.data.packages
                    request.nonceStr = info.data.noncestr
                    request.timeStamp = info.data.timestamp
                    request.sign = info.data.sign
                    msgApi.sendReq(request)
                }
            }
        }
    }

    private fun charge() {
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/UserCenterApi/userRecharge"
        val body = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .add("money", medit.getText().toString())
            .add("type", ptype.toString()).build()
        httpUtils.request(url, body) { s ->
            val jsonObject = JSON.parseObject(s)
            val code = jsonObject.getString("data")
            // Status 0 shows the server's "info" text. Status 1 means "data" holds the order
            // number.
            if (jsonObject.getInteger("status") == 0) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    Toast.makeText(this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show()
                }
            } else if (jsonObject.getInteger("status") == 1) {
                pay(code, ptype, type)
            }
        }
    }

    fun pay(code: String, ptype: Int, type: Int) {
        val userBean = Gson().fromJson(
            Config.sharedPreferences.getString("user", "0"),
            UserBean::class.java
        )
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/Wxpay/payment"
        val body = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .add("user_id", userBean.user_id)
            .add("type", type.toString())
            .add("order_sn", code).build()
        // The body of this response is only parsed for WeChat. For Alipay a second request fetches
        // the order string.
        httpUtils.request(url, body) { s ->
            if (ptype == 1) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    getAlipayInfo(code, userBean.user_id)
                }
            } else if (ptype == 2) {
                // The bean field is named packages because package is a Kotlin keyword. Every
                // occurrence of the substring is renamed, not only the key.
                val s1 = s.replace("package", "packages")
                val info = Gson().fromJson(s1, WXPayInfo::class.java)
                runOnUiThread {
                    loadingDialog.dismiss()
                    val message = Message()
                    message.what = 1
                    message.obj = info
                    handler!!.sendMessage(message)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        Log.e("--消息", string)
        // Only the exact string "ok" acts. CLEAR_TOP removes the activities above MainActivity.
        if (string == "ok") {
            startActivity(
                Intent(
                    this@ChargeActivity,
                    MainActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }

    //获取支付宝支付信息
    private fun getAlipayInfo(code: String, uid: String) {
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/Payment/payment"
        val body = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .add("order_sn", code).add("type", type.toString())
            .add("user_id", uid).build()
        httpUtils.request(url, body) { s ->
            loadingDialog.dismiss()
            val info = Gson().fromJson(s, AlipayInfo::class.java)
            val alipay = PayTask(this@ChargeActivity)
            // payV2 waits for the Alipay flow to finish and returns its result map.
            val result = alipay.payV2(info.data, true)
            // Only a paid answer (9000) leads on to the home screen.
            if (type == 2 && result["resultStatus"] == "9000") {
                startActivity(
                    Intent(
                        this@ChargeActivity,
                        MainActivity::class.java
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
            Log.e("--支付结果", result["resultStatus"].toString())
        }
    }
}
