package com.pririren.jhsq.wxapi

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.pririren.jhsq.Application
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    var count: Int = 0

    // Forwards the WeChat auth code to subscribers and closes this screen
    override fun onResp(resp: BaseResp?) {
        // Only a granted auth response carries a code; a share's or a refused one just closes this screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
        code = resp.code
        count++
        Log.e("--授权",count.toString()+"")
        // Posted as a plain String, so subscribers receive it by String type.
        EventBus.getDefault().post(code)
        }
        finish()
    }

    var code = ""


    override fun onReq(p0: BaseReq?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, routing the launching intent to onResp or onReq.
        Application.iwxapi.handleIntent(intent, this)
    }

}
