/*
 * These Robolectric tests play the crocodile-teeth game, the uncle style picker and the uncle
 * board in single-player mode. Each test logs in and seeds "freenum" with the server's daily
 * count. The free-play counters "eyu" and "uncle" in shared preferences track rounds played.
 * Helpers tap views, wait until OkHttp has no running calls, and compare the media player's data
 * source with a raw resource, to tell which sound plays. Lock states of uncle styles follow the
 * server's invite and VIP data, which the tests change through AppRule and direct HTTP posts.
 */
package com.pririren.jhsq.uncle

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.dialog.ShareDialog
import com.pririren.jhsq.dialog.UncleEndDialog
import com.pririren.jhsq.eyu.EyuActivity
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.util.DataSource

/** Crocodile teeth (EyuActivity), the angry uncle's style picker (UncleActivity) and board (StartActivity), single player. */
@RunWith(RobolectricTestRunner::class)
class TeethAndUncleTest {
    /**
     * A getter, so the server is read from AppRule on each use rather than once.
     */
    private val server get() = AppRule.server
    /**
     * The teeth in order: teeth[n - 1] is tooth n.
     */
    private val teeth = listOf(R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight)
    private lateinit var token: String

    @Before
    fun setUp() {
        AppRule.setUp()
        token = AppRule.login()
        // the daily free plays, stored as the home screen stores them
        Config.editor.putString("freenum", server.dailyTimes.toString()).commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until every HTTP reply has been handled (VIP checks, counts). */
    private fun settle() = AppRule.waitFor { HttpUtils.client.dispatcher().runningCallsCount() == 0 }

    private fun sounding(raw: Int): Boolean {
        val player = MusiciPlayUtils.mediaPlayer!!
        // Raw resources are addressed by id under the app's package.
        val uri = Uri.parse("android.resource://com.pririren.jhsq/$raw")
        // True only if the player is playing and was loaded from that raw resource.
        return player.isPlaying && shadowOf(player).dataSource == DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
    }

    /** Taps a rules button and returns the rules the dialog shows. */
    private fun rules(button: View): String {
        button.performClick()
        AppRule.waitFor { (ShadowDialog.getLatestDialog() as? RuleDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog is dismissed, so it does not stay open over later steps.
        return dialog.findViewById<TextView>(R.id.hint).text.toString().also { dialog.dismiss() }
    }

    /**
     * Null when nothing has been started since the last call.
     */
    private fun startedClass(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    private fun eyu() = Robolectric.buildActivity(EyuActivity::class.java, Intent()).setup().get()

    /** One single-player round: start, pull the biting tooth; returns whether it bit. */
    private fun biteRound(a: EyuActivity): Boolean {
        a.findViewById<View>(R.id.play).performClick()
        // EyuActivity.bombs is the 1-based number of the biting tooth, so tapping it ends the
        // round at once.
        a.findViewById<View>(teeth[EyuActivity.bombs - 1]).performClick()
        val bit = a.findViewById<View>(R.id.rlpunish).visibility == View.VISIBLE
        // End resets the screen, so the next round can start.
        if (bit) a.findViewById<View>(R.id.end).performClick()
        return bit
    }

    @Test
    fun crocodileRoundPullsTeethUntilTheBiteShowsAPunishmentAndEnds() {
        val a = eyu()
        assertEquals("轮流按牙齿\n输的人接受惩罚\n", rules(a.findViewById(R.id.rule)))
        a.findViewById<View>(R.id.play).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.play).visibility)
        val bite = EyuActivity.bombs
        // The bite falls on one of the eight teeth.
        assertTrue(bite in 1..8)
        // Every tooth except the biting one is pulled first; each must vanish, make the click
        // sound and show no punishment.
        for (n in (1..8).filter { it != bite }) {
            a.findViewById<View>(teeth[n - 1]).performClick()
            assertEquals(View.INVISIBLE, a.findViewById<View>(teeth[n - 1]).visibility)
            assertTrue(sounding(R.raw.eyudianji))
            assertEquals(View.GONE, a.findViewById<View>(R.id.rlpunish).visibility)
        }
        a.findViewById<View>(teeth[bite - 1]).performClick()
        assertTrue(sounding(R.raw.eyubizui))
        // The bite switches the top background to eyu1 and hides any tooth still shown.
        assertEquals(R.mipmap.eyu1, shadowOf(a.findViewById<View>(R.id.rltop).background).createdFromResId)
        assertTrue(teeth.all { a.findViewById<View>(it).visibility == View.INVISIBLE })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rlpunish).visibility)
        val title = a.findViewById<TextView>(R.id.punish_title)
        AppRule.waitFor { title.text.isNotEmpty() }
        assertTrue(title.text.toString() in listOf("喝一杯", "喝半杯", "和右边的人一起喝一杯", "一口气喝完一杯"))
        // A non-VIP bite counts as one used free play.
        AppRule.waitFor { Config.sharedPreferences.getInt("eyu", 0) == 1 }
        a.findViewById<View>(R.id.end).performClick()
        // End brings back play and hides the punishment and the end button.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.play).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rlpunish).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.end).visibility)
    }

    @Test
    fun aVipPlaysFreelyAndANonVipGetsExactlyTheDailyRounds() {
        AppRule.setVip(token, true)
        val a = eyu()
        // A VIP plays one round more than the daily count, and the counter stays 0.
        repeat(server.dailyTimes + 1) { assertTrue(biteRound(a)); settle() }
        assertEquals(0, Config.sharedPreferences.getInt("eyu", 0))

        AppRule.setVip(token, false)
        // Without VIP, each round raises the counter to its number: with dailyTimes 3 it goes 1,
        // 2, 3.
        for (round in 1..server.dailyTimes) {
            assertTrue("round $round bites", biteRound(a))
            AppRule.waitFor { Config.sharedPreferences.getInt("eyu", 0) == round }
        }
        a.findViewById<View>(R.id.play).performClick()
        a.findViewById<View>(R.id.one).performClick()
        // Past the daily count, a tooth tap is refused with a toast and tooth one stays shown.
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.one).visibility)
    }

    private fun picker(): UncleActivity {
        val a = Robolectric.buildActivity(UncleActivity::class.java,
            Intent().putExtras(Bundle().apply { putBoolean("isDuoren", false) })).setup().get()
        // The picker is ready once the login hint is filled in and every reply, VIP check
        // included, has been handled.
        AppRule.waitFor { a.findViewById<TextView>(R.id.lihint).text.isNotEmpty() }
        settle()
        idle()
        return a
    }

    private fun locked(card: UncleView) = card.findViewById<View>(R.id.locked).visibility == View.VISIBLE

    /** Taps a style card; returns the style (type) of the board it opens, or null. */
    private fun open(a: UncleActivity, card: UncleView): Int? {
        card.performClick()
        settle()
        idle()
        // Returns null when the tap started nothing. Otherwise the board must be StartActivity,
        // and its "type" extra is returned, or -1 if that extra is missing.
        val next = shadowOf(a).nextStartedActivity ?: return null
        assertEquals(StartActivity::class.java.name, next.component!!.className)
        return next.getIntExtra("type", -1)
    }

    @Test
    fun stylePickerOpensStylesKeepsLocksSharesToWeChatAndShowsRules() {
        val sent = AppRule.weChatRequests()
        val a = picker()
        assertEquals("你已经连续登陆1天，邀请0位好友！", a.findViewById<TextView>(R.id.lihint).text.toString())
        // Free styles open at once: uncle1 opens type 0 and uncle3 opens type 2.
        assertEquals(0, open(a, a.findViewById<UncleView>(R.id.uncle1)))
        assertEquals(2, open(a, a.findViewById<UncleView>(R.id.uncle3)))
        // uncle2 needs three invites and uncle4 needs VIP; each shows its reason as a toast.
        assertTrue(locked(a.findViewById<UncleView>(R.id.uncle2)))
        assertEquals(null, open(a, a.findViewById<UncleView>(R.id.uncle2)))
        assertEquals("邀请人数未达到3人", ShadowToast.getTextOfLatestToast())
        assertTrue(locked(a.findViewById<UncleView>(R.id.uncle4)))
        assertEquals(null, open(a, a.findViewById<UncleView>(R.id.uncle4)))
        assertEquals("开通VIP后可以解锁", ShadowToast.getTextOfLatestToast())
        // The VIP lock button opens the VIP screen.
        a.findViewById<UncleView>(R.id.uncle4).findViewById<View>(R.id.lockvip).performClick()
        assertEquals(VipActivity::class.java.name, startedClass(a))

        val uid = JSONObject(server.userJson(token)!!).getString("user_id")
        // Each share button maps to its WeChat scene: friends use the session scene, the feed uses
        // the timeline scene.
        for ((button, scene) in listOf(R.id.wxfriend to SendMessageToWX.Req.WXSceneSession, R.id.wxpyq to SendMessageToWX.Req.WXSceneTimeline)) {
            a.findViewById<View>(R.id.invite).performClick()
            val dialog = ShadowDialog.getLatestDialog() as ShareDialog
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
            val req = sent.removeAt(0) as SendMessageToWX.Req
            assertEquals(scene, req.scene)
            assertEquals("聚会神器", req.message.title)
            // The shared page is the user's share link on the server, ending in the user_id.
            assertEquals(Config.HJSQ + "api/publicApi/share/user_id/" + uid, (req.message.mediaObject as WXWebpageObject).webpageUrl)
            assertTrue(req.message.thumbData.isNotEmpty())
        }
        assertEquals("轮流点大叔，别点到愤怒的那个\n输的人接受惩罚\n", rules(a.findViewById<View>(R.id.ruleancle)))
    }

    private fun post(path: String, vararg fields: Pair<String, String>) {
        // Sends the fields as a form-encoded POST to the test server and closes the response.
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        HttpUtils.client.newCall(Request.Builder().url(server.httpBase + path).post(body).build()).execute().close()
    }

    @Test
    fun styleTwoUnlocksAtThreeInvitesAndStyleFourForVip() {
        // The user's user_no serves as the invite code for new sign-ups.
        val code = JSONObject(server.userJson(token)!!).getString("user_no")
        for (n in 1..3) {
            val phone = "1390000000$n"
            post("api/PublicApi/smsCode", "mobile" to phone)
            // Each new phone logs in with the invite code, so n users have been invited after loop
            // n.
            post("api/PublicApi/login", "mobile" to phone, "code" to server.smsCodeOf(phone)!!, "user_no" to code)
            val a = picker()
            // uncle2 unlocks, and opens type 1, only from the third invite on.
            assertEquals(n >= 3, !locked(a.findViewById<UncleView>(R.id.uncle2)))
            assertEquals(if (n >= 3) 1 else null, open(a, a.findViewById<UncleView>(R.id.uncle2)))
        }
        // VIP unlocks uncle4, which opens type 3.
        AppRule.setVip(token, true)
        val a = picker()
        assertFalse(locked(a.findViewById<UncleView>(R.id.uncle4)))
        assertEquals(3, open(a, a.findViewById<UncleView>(R.id.uncle4)))
    }

    private fun board(type: Int) = Robolectric.buildActivity(StartActivity::class.java,
        Intent().putExtra("type", type)).setup().get()

    /**
     * Collects the heads of all four rows as TextViews; a board has 16 of them.
     */
    private fun heads(a: StartActivity) = listOf(R.id.llone, R.id.lltwo, R.id.llthree, R.id.llfour)
        .flatMap { id -> a.findViewById<LinearLayout>(id).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }

    /**
     * The angry head is the one whose text equals a.uncle. single fails the test if there is none
     * or more than one.
     */
    private fun angryHead(a: StartActivity) = heads(a).single { it.text.toString() == a.uncle.toString() }

    @Test
    fun uncleBoardHidesSafeHeadsAndTheAngryOneEndsTheRound() {
        val a = board(2)
        assertEquals("轮流点大叔，别点到愤怒的那个\n输的人接受惩罚\n", rules(a.findViewById<View>(R.id.ruleancle1)))
        assertEquals(16, heads(a).size)
        // On a style-2 board every head shows the uncle_3 image.
        assertTrue(heads(a).all { shadowOf(it.background).createdFromResId == R.mipmap.uncle_3 })
        // Tapping each safe head hides it and plays the hit sound.
        for (head in heads(a).filter { it !== angryHead(a) }) {
            head.performClick()
            assertEquals(View.INVISIBLE, head.visibility)
            assertTrue(sounding(R.raw.yichujifa))
        }
        angryHead(a).performClick()
        val end = ShadowDialog.getLatestDialog() as UncleEndDialog
        assertTrue(end.isShowing)
        // The end dialog shows the same uncle_3 image, and the round counts one free play.
        assertEquals(R.mipmap.uncle_3, shadowOf(end.findViewById<ImageView>(R.id.head).drawable).createdFromResId)
        AppRule.waitFor { Config.sharedPreferences.getInt("uncle", 0) == 1 }
        // Again closes the dialog and shows all 16 heads again for a new round.
        end.findViewById<View>(R.id.again).performClick()
        assertFalse(end.isShowing)
        assertTrue(heads(a).size == 16 && heads(a).all { it.visibility == View.VISIBLE })
        angryHead(a).performClick()
        // Punish opens the punishment screen, and change finishes the board.
        end.findViewById<View>(R.id.punish).performClick()
        assertEquals(PunishActivity::class.java.name, startedClass(a))
        a.findViewById<View>(R.id.change).performClick()
        assertTrue(a.isFinishing)
        // Waits for remaining replies, so they are handled before the test ends.
        settle()
    }
}
