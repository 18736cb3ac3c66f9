/*
 * Receives WeChat's answer when a payment returns to the app. On start it hands its intent to the
 * shared WeChat API, which calls back onResp, and the screen closes whatever the result. It sets
 * no layout of its own.
 */
package com.pririren.jhsq.wxapi

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.pririren.jhsq.Application
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    // Hands ChargeActivity the "ok" it waits for, only when WeChat answers that the payment went through
    override fun onResp(resp: BaseResp?) {
        // Every answer is logged, cancelled and failed ones included; a null response logs "null".
        Log.e("--支付", resp?.errCode.toString())
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post("ok")
        }
        // The screen closes on every response, so no page stays behind after WeChat returns.
        finish()
    }

    /**
     * Requests that WeChat sends into the app are ignored.
     */
    override fun onReq(p0: BaseReq?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        Application.iwxapi.handleIntent(intent, this)
    }

}
