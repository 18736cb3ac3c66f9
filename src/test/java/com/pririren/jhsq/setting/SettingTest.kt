/*
 * These Robolectric tests cover the home screen, settings, avatar upload, account closing and the
 * VIP and charge payment flows against AppRule's test server. Each test logs in through AppRule,
 * builds an activity and clicks views. It then either follows the next started activity, reads
 * toasts after running the main looper, or polls server state and OkHttp's dispatcher until
 * replies have been handled. WeChat share and pay are checked through the requests AppRule records
 * and through WXPayEntryActivity.onResp. Some tests log in with their own phone numbers, so that
 * order histories hold only the orders those tests create.
 */
package com.pririren.jhsq.setting

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.login.LoginActivity
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.web.WebActivity
import com.pririren.jhsq.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayResp
import com.wildma.pictureselector.PictureSelectActivity
import okhttp3.Request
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
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * The shared test server: its stored users, prices and service details give the expected
     * values.
     */
    private val server = AppRule.server

    @Before
    fun setUp() = AppRule.setUp()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Runs pending main-looper tasks first, so a toast posted from a callback is already visible
     * when it is read.
     */
    private fun toast(): String? { idle(); return ShadowToast.getTextOfLatestToast()?.toString() }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * 1 shl 30 is MeasureSpec.EXACTLY, so the view is measured and laid out at exactly 1080×1920.
     * Without a layout, the ViewPager and RecyclerView have no child views to click or count.
     */
    private fun layout(v: View) { v.measure(1080 or (1 shl 30), 1920 or (1 shl 30)); v.layout(0, 0, 1080, 1920) }
    /**
     * True once OkHttp has no running and no queued calls, that is, once every request has been
     * answered.
     */
    private fun quiet() = HttpUtils.client.dispatcher().let { it.runningCallsCount() + it.queuedCallsCount() == 0 }

    @Test
    fun homeShowsUserBannerFreeCountMusicButtonsAndGameTiles() {
        AppRule.login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The home screen stores the daily free count from the server in "freenum"; "3" is
        // expected here, together with a shown nickname.
        AppRule.waitFor { Config.sharedPreferences.getString("freenum", "") == "3" && main.text(R.id.nickname).isNotEmpty() }
        assertTrue(MusiciPlayUtils.mediaPlayer!!.isPlaying && MusiciPlayUtils.mediaPlayer!!.isLooping)

        val banner = main.findViewById<ViewGroup>(R.id.vp_view_pager)
        // The banner must hold three pages before it is laid out, or child 0 would not exist.
        AppRule.waitFor { (banner as androidx.viewpager.widget.ViewPager).adapter?.count == 3 }
        layout(banner)
        banner.getChildAt(0).performClick()
        val web = AppRule.follow(main, WebActivity::class.java)
        // The first banner opens a web page at the server's activity/1 URL.
        assertEquals(server.httpBase + "activity/1", shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)

        val p = "com.pririren.jhsq."
        // Each home tile maps to the activity class it must start, written without the shared
        // package prefix p.
        val targets = mapOf(R.id.setting to "setting.SettingActivity", R.id.zxh to "punish.PunishActivity",
            R.id.hjrc to "punish.WussOutActivity", R.id.ks to "flash.FlashActivity", R.id.tovip to "setting.VipActivity",
            R.id.finger to "finger.PointFingerActivity", R.id.eyu to "eyu.EyuActivity", R.id.uncle to "uncle.UncleActivity",
            R.id.lunpan to "zhuanpan.ZhuanPanActivity", R.id.zuolun to "zuolun.StartActivity", R.id.shisan to "shisan.ShiSanActivity",
            R.id.bomb to "bomb.BombActivity", R.id.gz to "dice.DiceActivity", R.id.seatmate to "seatmate.SeatMateActivity",
            R.id.ms to "mines.MinesStartActivity", R.id.intime to "intime.StartActivity",
            R.id.barrage to "barrage.HandBarrageActivity", R.id.nightlight to "night.NightLightActivity")
        // These games must receive isDuoren = false. The default of true passed to getBoolean
        // makes a missing extra fail the check.
        val solo = setOf(R.id.uncle, R.id.zuolun, R.id.shisan, R.id.bomb, R.id.gz)
        for ((id, type) in targets) {
            main.click(id)
            val next = shadowOf(main).nextStartedActivity
            assertEquals(p + type, next.component!!.className)
            if (id in solo) assertEquals(false, next.extras!!.getBoolean("isDuoren", true))
        }

        // Once the first home screen is stopped and home music ("hm") is switched off, a fresh
        // home screen must leave the player silent.
        controller.pause().stop()
        Config.editor.putBoolean("hm", false).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(MusiciPlayUtils.mediaPlayer!!.isPlaying)
    }

    @Test
    fun theChosenAvatarIsUploadedAndStored() {
        val token = AppRule.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.head)
        val select = shadowOf(main).nextStartedActivityForResult
        // The avatar tap starts the picture picker with request code 21.
        assertEquals(21, select.requestCode)
        val picker = Robolectric.buildActivity(PictureSelectActivity::class.java, select.intent).setup().get()
        // A real 40×30 PNG is served at a content URI, so the picker can decode the picked image.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        val pick = shadowOf(picker).nextStartedActivityForResult
        // Feeds the picker the answer to its own gallery request; the picker must then finish with
        // RESULT_OK.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Hands the picker's result back to the home screen, which uploads it. The server's user
        // record then holds an upload/head/ path.
        shadowOf(main).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        AppRule.waitFor { server.userJson(token)!!.contains("upload/head/") }
    }

    @Test
    fun settingsShowVersionSaveSwitchesShareAndOpenTheirPages() {
        AppRule.login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The version row shows "V" followed by the package's versionName.
        val version = settings.packageManager.getPackageInfo(settings.packageName, 0).versionName
        assertEquals("V$version", settings.findViewById<View>(R.id.vcode).findViewById<TextView>(R.id.righttext).text.toString())

        // Each entry pairs a settings row and its switch with the stored setting, all expected to
        // start on.
        val switches = listOf(Triple(R.id.music, R.id.smusic, { SettingUtils.music() }),
            Triple(R.id.vibrate, R.id.svibrate, { SettingUtils.vibrate() }), Triple(R.id.homemusice, R.id.hm, { SettingUtils.homemusice() }))
        for ((row, switch, read) in switches) {
            settings.click(row)
            // The first tap turns both the switch and the stored setting off; the second tap turns
            // both back on.
            assertFalse(settings.findViewById<View>(switch).isEnabled || read())
            settings.click(row)
            assertTrue(settings.findViewById<View>(switch).isEnabled && read())
        }

        // Collects every request sent to WeChat, in order, so each share can be taken off the
        // front.
        val shared = AppRule.weChatRequests()
        for (target in listOf(R.id.wxfriend, R.id.wxpyq)) {
            settings.click(R.id.share)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(target).performClick()
            assertFalse(dialog.isShowing)
            // the shared link is a page of the server's
            val link = ((shared.removeAt(0) as SendMessageToWX.Req).message.mediaObject as WXWebpageObject).webpageUrl
            // Fetching the link must return HTTP 200.
            assertEquals(200, HttpUtils.client.newCall(Request.Builder().url(link).build()).execute().use { it.code() })
        }

        settings.click(R.id.contact)
        val contact = AppRule.follow(settings, ContactActivity::class.java)
        // The contact page shows the server's "qq" and "weixin_kefu" values.
        AppRule.waitFor { contact.text(R.id.q2) == server.service["qq"] && contact.text(R.id.tel) == server.service["weixin_kefu"] }

        // With both permissions granted, both switches must open checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        settings.click(R.id.permission)
        val permission = AppRule.follow(settings, PermissionActivity::class.java)
        val vibrate = permission.findViewById<SwitchCompat>(R.id.s_viberate)
        val storage = permission.findViewById<SwitchCompat>(R.id.s_writeread)
        assertTrue(vibrate.isChecked && storage.isChecked)
        storage.performClick()
        // Tapping the checked storage switch requests the permission with request code 1.
        assertEquals(1, shadowOf(permission).lastRequestedPermission.requestCode)
        vibrate.performClick()
        // Two taps leave vibrate checked, while storage stays unchecked after its tap.
        vibrate.performClick()
        assertTrue(vibrate.isChecked && !storage.isChecked)

        settings.click(R.id.real_name)
        val real = AppRule.follow(settings, RealActivity::class.java)
        real.click(R.id.submit)
        // Submitting real-name details shows the success toast and closes the page.
        assertEquals("提交成功，等待审核", toast())
        assertTrue(real.isFinishing)

        settings.click(R.id.quit)
        val login = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Quitting starts login with FLAG_ACTIVITY_CLEAR_TASK and drops the stored token.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(Config.sharedPreferences.getString("token", null))
    }

    @Test
    fun closingTheAccountDropsTheTokenHereAndOnTheServer() {
        val token = AppRule.login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.click(R.id.logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRule.follow(settings, LoginActivity::class.java)
        assertEquals("账号已注销", toast())
        assertNull(Config.sharedPreferences.getString("token", null))
        // The server no longer knows the token either.
        assertNull(server.userJson(token))
    }

    @Test
    fun vipPriceLeadsToChargeAndWeChatPayLeadsHomeOnlyWhenPaid() {
        AppRule.login()
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        // The pay button carries the server's VIP price.
        AppRule.waitFor { vip.text(R.id.pay) == "开通会员￥" + server.vipPrice }
        vip.click(R.id.pay)
        val charge = AppRule.follow(vip, ChargeActivity::class.java)
        val amount = charge.findViewById<EditText>(R.id.medit)
        // A VIP charge is prefilled with the price and locked against editing.
        assertTrue(amount.text.toString() == server.vipPrice && !amount.isEnabled)
        charge.click(R.id.rl_wxpay)
        assertTrue(charge.findViewById<View>(R.id.wxpaycheck).isEnabled && !charge.findViewById<View>(R.id.aliypaycheck).isEnabled)
        charge.click(R.id.charge)
        // The loading dialog shows while the order is requested. The wait then needs it hidden and
        // no calls left.
        assertTrue(charge.loadingDialog.isShowing)
        AppRule.waitFor { !charge.loadingDialog.isShowing && quiet() }

        val answer = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // A cancelled payment finishes the answer screen and starts nothing from the charge
        // screen.
        answer.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        idle()
        assertTrue(answer.isFinishing)
        assertNull(shadowOf(charge).nextStartedActivity)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        AppRule.follow(charge, MainActivity::class.java)
    }

    @Test
    fun vipScreenOpensWithNoStoredUserAndOutlivesARefusedPriceReply() {
        // Records uncaught exceptions from any thread, so a crash in a background reply callback
        // fails the test instead of passing unseen.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            Config.editor.putString("token", "a-token").commit()
            // Every request is answered with status -1, which refuses the price reply.
            Config.HJSQ = AppRule.answering("""{"status":"-1","info":"请先登录"}""")
            val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
            AppRule.waitFor { quiet() }
            // Gives late callbacks time to run, and so to crash, before the check.
            Thread.sleep(300)
            assertEquals(listOf<Throwable>(), synchronized(crashes) { crashes.toList() })
            // After the refused reply, the price stays empty.
            assertEquals("", vip.price)
        } finally {
            // The previous handler is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun alipayAnswersNotPaidSoVipStaysUnpaidAndTheHistoryListsEveryOrder() {
        // Its own phone number keeps other tests' orders out of this user's history.
        AppRule.login("13800000076")
        val vipCharge = Robolectric.buildActivity(ChargeActivity::class.java,
            Intent().putExtra("amount", server.vipPrice).putExtra("type", 2)).setup().get()
        vipCharge.click(R.id.charge)
        AppRule.waitFor { !vipCharge.loadingDialog.isShowing && quiet() }
        idle()
        // Alipay reports the order as not paid, so nothing is started.
        assertNull(shadowOf(vipCharge).nextStartedActivity)

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.click(R.id.charge)
        val charge = AppRule.follow(settings, ChargeActivity::class.java)
        // A second order of 12, paid with WeChat, makes two orders in the history.
        charge.findViewById<EditText>(R.id.medit).setText("12")
        charge.click(R.id.rl_wxpay)
        charge.click(R.id.charge)
        AppRule.waitFor { !charge.loadingDialog.isShowing && quiet() }
        charge.click(R.id.chargedetail)
        val history = AppRule.follow(charge, ChargeDetailActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.list)
        AppRule.waitFor { list.adapter!!.itemCount == 2 }
        layout(list)
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0)
        // The first row is unpaid, with the amount shown to two decimals: 12 gives "￥12.00".
        assertEquals("未支付", first.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("￥12.00", first.findViewById<TextView>(R.id.yuan).text.toString())
    }

    @Test
    fun chargeRefusesABadAmountAndAnEmptyHistorySaysSo() {
        AppRule.login("13800000077")
        // With type 1 and no amount entered, charging is refused with a toast and no loading
        // dialog.
        val charge = Robolectric.buildActivity(ChargeActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        charge.click(R.id.charge)
        AppRule.waitFor { toast() == "请输入正确的金额" }
        assertFalse(charge.loadingDialog.isShowing)
        charge.click(R.id.chargedetail)
        AppRule.follow(charge, ChargeDetailActivity::class.java)
        // A user with no orders gets the empty-history toast.
        AppRule.waitFor { toast() == "暂无充值记录" }
    }
}
