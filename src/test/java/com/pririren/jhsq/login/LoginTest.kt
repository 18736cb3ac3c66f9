/*
 * Robolectric tests of sign-in: GuideActivity routes by the stored token, LoginActivity asks for
 * consent, and then login runs by SMS code or by WeChat. State passes between screens through
 * Config's preferences, chiefly isagree and token. login() can preset consent before building the
 * screen. toast() idles the main looper before reading the latest toast, so posted toasts are
 * counted. weChatAnswers sends an SDK response through the SDK's own message channel and builds
 * WXEntryActivity from the intent that produces, as WeChat's reply would.
 */
package com.pririren.jhsq.login

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.bean.WXUserInfo
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.guide.GuideActivity
import com.pririren.jhsq.web.WebActivity
import com.pririren.jhsq.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = AppRule.server

    @Before
    fun setUp() = AppRule.setUp()

    /**
     * With the default 0 only tasks already due run; a larger value advances the simulated clock
     * by that many seconds.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun splash(): GuideActivity {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // Four simulated seconds let the splash's delayed routing run before the caller follows
        // it.
        idle(4)
        return guide
    }

    private fun login(agreed: Boolean = true): LoginActivity {
        // commit writes synchronously, so the flag is stored before setup lets the activity read
        // it.
        if (agreed) Config.editor.putBoolean("isagree", true).commit()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private fun toast(): String? { idle(); return ShadowToast.getTextOfLatestToast()?.toString() }

    @Test
    fun splashSendsARejectedTokenToLoginAndANonVipUserHome() {
        // An unknown token must route to login; after a real non-VIP login the same splash routes
        // home.
        Config.editor.putString("token", "no-such-token").commit()
        AppRule.follow(splash(), LoginActivity::class.java)
        AppRule.login(vip = false)
        AppRule.follow(splash(), MainActivity::class.java)
    }

    @Test
    fun firstRunConsentThenSmsCodeAndLoginStoreTheUserAndOpenHome() {
        val login = login(agreed = false)
        // Agreeing in the first-run dialog stores the consent flag.
        ShadowDialog.getLatestDialog().click(R.id.agree)
        assertTrue(Config.sharedPreferences.getBoolean("isagree", false))

        val phone = "13800000021"
        login.type(R.id.phone, phone)
        login.click(R.id.getcode)
        val getcode = login.findViewById<TextView>(R.id.getcode)
        // The code button is disabled once the request succeeds; this is awaited because the
        // answer arrives asynchronously.
        AppRule.waitFor { !getcode.isEnabled }
        assertEquals("验证码已发送", toast())
        // The countdown is still running after 30 s and over after 61 s, so it lasts more than 30
        // and at most 61 seconds.
        idle(30)
        assertFalse(getcode.isEnabled)
        assertTrue(getcode.text.matches(Regex("\\d+s")))
        idle(31)
        assertTrue(getcode.isEnabled)
        assertEquals("获取验证码", getcode.text.toString())

        // The code the server issued for this phone; the !! fails if no code was sent.
        login.type(R.id.code, server.smsCodeOf(phone)!!)
        // The agreement box must be ticked or login is refused.
        login.click(R.id.agree)
        login.click(R.id.login)
        val main = AppRule.follow(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
        // The stored user JSON must hold this phone, and its token must match the separately
        // stored token.
        val user = Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java)
        assertEquals(phone, user.mobile)
        assertEquals(user.token, Config.sharedPreferences.getString("token", ""))
        AppRule.waitFor { main.findViewById<TextView>(R.id.nickname).text.toString() == user.nickname }
    }

    @Test
    fun agreementAndPrivacyPagesOpenInWebActivity() {
        val login = login()
        // Each link must open WebActivity loading the server's base URL plus the matching path.
        for ((id, path) in listOf(R.id.service to "api/AboutApi/about", R.id.privates to "api/AboutApi/privacyProtocol")) {
            login.click(id)
            val web = AppRule.follow(login, WebActivity::class.java)
            assertEquals(server.httpBase + path, shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        }
    }

    @Test
    fun refusingConsentTwiceClosesLoginAndAgreeingTheSecondTimeIsStored() {
        // Two refusals in a row close the screen and store no consent.
        val first = login(agreed = false)
        ShadowDialog.getLatestDialog().click(R.id.cancel)
        ShadowDialog.getLatestDialog().click(R.id.cancel)
        assertTrue(first.isFinishing)
        assertFalse(Config.sharedPreferences.getBoolean("isagree", false))

        // Refusing once and then agreeing in the second dialog keeps the screen open and stores
        // consent.
        val second = login(agreed = false)
        ShadowDialog.getLatestDialog().click(R.id.cancel)
        ShadowDialog.getLatestDialog().click(R.id.agree)
        assertFalse(second.isFinishing)
        assertTrue(Config.sharedPreferences.getBoolean("isagree", false))
    }

    @Test
    fun smsAndLoginRefuseMissingFieldsUntickedAgreementAndWrongAnswers() {
        val login = login()
        // The checks are reached in this order: missing phone, bad format (from the server, so
        // awaited), missing code, unticked agreement, wrong code.
        login.click(R.id.getcode)
        assertEquals("请输入手机号", toast())
        login.type(R.id.phone, "12345")
        login.click(R.id.getcode)
        AppRule.waitFor { toast() == "手机号格式不正确" }
        assertTrue(login.findViewById<TextView>(R.id.getcode).isEnabled)

        login.type(R.id.phone, "")
        login.click(R.id.login)
        assertEquals("请输入手机号", toast())
        login.type(R.id.phone, "13800000022")
        login.click(R.id.login)
        assertEquals("请输入验证码", toast())
        login.type(R.id.code, "000000")
        login.click(R.id.login)
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", toast())
        login.click(R.id.agree)
        login.click(R.id.login)
        AppRule.waitFor { toast() == "验证码错误" }
        // A failed login stores no token and opens nothing.
        assertNull(Config.sharedPreferences.getString("token", null))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** WeChat answers the app as WeChat does, through the SDK's own channel; the answer opens WXEntryActivity. */
    private fun weChatAnswers(resp: BaseResp) {
        val app = RuntimeEnvironment.getApplication()
        // The response fills the bundle, and the token key is added as the SDK's channel expects.
        val extras = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // Intents already started, such as the request to WeChat, are drained so that the next one
        // read is the reply.
        while (shadowOf(app).nextStartedActivity != null) Unit   // what the app asked of WeChat
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = extras })
        val answer = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The entry activity is expected to finish itself once it has handled the reply.
        assertTrue(answer.isFinishing)
    }

    @Test
    fun weChatLoginRunsFromTheAuthCodeToHomeWhileLoginIsStoppedAndOtherAnswersAreHarmless() {
        // Consent is committed before setup creates the activity.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).also {
            Config.editor.putBoolean("isagree", true).commit()
        }.setup()
        val login = controller.get()
        // Without agreement the WeChat button is refused with a toast; once agreed it goes on.
        login.click(R.id.wxicon)
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", toast())
        login.click(R.id.agree)
        login.click(R.id.wxicon)
        // Login is paused and stopped so the replies arrive while it is in the background.
        controller.pause().stop()

        // A share reply and a denied auth must change nothing; only the successful auth, with a
        // code from AppRule.wechat, leads home.
        weChatAnswers(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = AppRule.wechat.authorize("微信用户甲") })
        val main = AppRule.follow(login, MainActivity::class.java)
        AppRule.waitFor { main.findViewById<TextView>(R.id.nickname).text.toString() == "微信用户甲" }
        // The controller is destroyed only after home is checked.
        controller.destroy()
    }

    @Test
    fun aRefusedOrStaleWeChatLoginStoresNothingAndStaysOnLogin() {
        val login = login()
        login.thirdLogin(WXUserInfo())   // the server refuses a WeChat user without an openid
        AppRule.waitFor { toast() == "缺少openid" }
        assertNull(shadowOf(login).nextStartedActivity)
        // The toast count is recorded so any toast from the stale code shows up as a change.
        val shown = ShadowToast.shownToastCount()
        weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "expired-code" })
        Thread.sleep(1500)               // WeChat refuses the code: nothing goes on from it
        idle()
        // No new toast, no started activity and no stored token mean nothing followed from the
        // refused code.
        assertEquals(shown, ShadowToast.shownToastCount())
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(Config.sharedPreferences.getString("token", null))
    }
}
