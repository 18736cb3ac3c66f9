/*
 * Tests the single-player wheel screen under Robolectric, driving ZhuanPanActivity and its LuckPan
 * through clicks, taps and main-looper time, and then reading views, toasts, preferences and the
 * media player. Each test starts from AppRule.setUp and a login, with the stored free-spin count
 * set to the server's daily number. The helpers share a fixed order: wheel() opens the screen and
 * waits for its 12 titles and for every HTTP call to end, tap() and spin() act on it, and labels()
 * reads back what LuckPan draws. The last test checks MyLuckyPan alone, through a Canvas that
 * records transforms.
 */
package com.pririren.jhsq.zhuanpan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.utils.MusiciPlayUtils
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The wheel (ZhuanPanActivity with LuckPan), single player; legacy graphics: they run on Arm too and keep a Region's area. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ZhuanPanTest {
    /**
     * A getter, so each use reads AppRule.server at that moment rather than once when the test
     * object is built.
     */
    private val server get() = AppRule.server
    private lateinit var token: String
    /**
     * Lazy, so the DataSource is built only on first use, once the Robolectric application exists;
     * the same value registers the sound's media info and is compared with the player's data
     * source.
     */
    private val lp by lazy {
        DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.pririren.jhsq/" + R.raw.lp))
    }

    @Before
    fun setUp() {
        AppRule.setUp()
        token = AppRule.login()
        // commit writes synchronously, so the count is stored before any activity reads it.
        Config.editor.putString("freenum", server.dailyTimes.toString()).commit()
        // the spin sound outlasts the spin, so only a stop ends it
        ShadowMediaPlayer.addMediaInfo(lp, ShadowMediaPlayer.MediaInfo(20_000, 0))
    }

    /**
     * With the default Duration.ZERO only tasks already due run; a longer duration also moves the
     * looper clock on and runs the delayed tasks that fall inside it.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun settle() {
        // Waits until OkHttp has no call running, then runs whatever those calls left due on the
        // main looper, so the UI is read after their effects.
        AppRule.waitFor { HttpUtils.client.dispatcher().runningCallsCount() == 0 }
        idle()
    }

    /** Opens the wheel as its home tile does and waits for its 12 items and the VIP state. */
    private fun wheel(): ZhuanPanActivity {
        val a = Robolectric.buildActivity(ZhuanPanActivity::class.java, Intent()).setup().get()
        // The titles arrive after creation, so this waits for all 12 before the settle that lets
        // the remaining requests finish.
        AppRule.waitFor { a.titles.size == 12 }
        settle()
        return a
    }

    /** Draws the wheel as the screen does and returns the label drawn in each sector, in drawing order. */
    private fun labels(pan: LuckPan): List<String> {
        // Keys are Path objects, and Path does not override equals, so text drawn on the same Path
        // joins into one label and the map keeps the order in which each Path was first drawn.
        val byPath = LinkedHashMap<Path, StringBuilder>()
        // Only drawTextOnPath is replaced; other drawing goes to the bitmap. The view must already
        // be laid out, since createBitmap throws on a zero width or height.
        pan.draw(object : Canvas(Bitmap.createBitmap(pan.width, pan.height, Bitmap.Config.ARGB_8888)) {
            override fun drawTextOnPath(text: String, path: Path, hOffset: Float, vOffset: Float, paint: Paint) {
                byPath.getOrPut(path) { StringBuilder() }.append(text)
            }
        })
        return byPath.values.map { it.toString() }
    }

    /** Taps the unturned wheel at [fraction] of its radius, [degrees] clockwise from the top. */
    private fun tap(pan: LuckPan, degrees: Double, fraction: Double) {
        // Half the smaller side uses integer division, then 0.85 and fraction scale it; for an 850
        // by 850 view, 425 × 0.85 × 0.985 gives about 355.8 pixels.
        val r = Math.min(pan.width, pan.height) / 2 * 0.85 * fraction
        // Screen y grows downward, so subtracting the cosine puts 0 degrees at the top and a
        // positive sine moves right, making angles run clockwise; 120 degrees lands at 0.866r
        // right and 0.5r below the centre.
        val x = (pan.width / 2 + r * Math.sin(Math.toRadians(degrees))).toFloat()
        val y = (pan.height / 2 - r * Math.cos(Math.toRadians(degrees))).toFloat()
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // The down and up share one time and go straight to the view; settle then lets any
            // request the tap started finish.
            pan.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        settle()
    }

    private fun spin(a: ZhuanPanActivity) {
        a.findViewById<View>(R.id.start).performClick()
        // Five seconds of looper time covers the whole turn, so start is enabled again afterwards.
        idle(Duration.ofSeconds(5))
    }

    @Test
    fun spinLandsOnTheItemUnderThePointerStopsItsSoundAndNonVipIsSentToVip() {
        val a = wheel()
        val pan = a.findViewById<LuckPan>(R.id.lunpan)
        assertEquals(a.titles, labels(pan))
        assertEquals("开通VIP", a.findViewById<TextView>(R.id.viptitle).text.toString())
        a.findViewById<View>(R.id.start).performClick()
        assertFalse(a.findViewById<View>(R.id.start).isEnabled)
        val player = MusiciPlayUtils.mediaPlayer!!
        assertTrue(player.isPlaying)
        assertEquals(lp, shadowOf(player).dataSource)
        // The sound was registered as 20 s long, so a player that no longer plays after 5 s was
        // stopped, not run out.
        idle(Duration.ofSeconds(5))
        assertTrue(a.findViewById<View>(R.id.start).isEnabled)
        assertFalse(player.isPlaying)
        // the item whose sector the turn brought under the pointer at the top
        val turned = Math.round(pan.rotation)
        // Sector i is under the pointer when 30i plus the rotation is a multiple of 360; for a
        // rotation of 2190, index 11 fits (330 + 2190 = 2520). single fails unless exactly one
        // index fits, so the stop must also be a whole sector.
        val landed = a.titles[(0 until 12).single { (30 * it + turned) % 360 == 0 }]
        if (landed.contains("真心话") || landed.contains("大冒险")) {
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rllpitem).visibility)
            assertEquals(landed, a.findViewById<TextView>(R.id.lptitle).text.toString())
        } else {
            assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.rllpitem).visibility)
        }
        // The spin count is stored under "lunpan"; waited for, since the test cannot tell when it
        // is written.
        AppRule.waitFor { Config.sharedPreferences.getInt("lunpan", 0) == 1 }

        a.findViewById<View>(R.id.rulezp).performClick()
        AppRule.waitFor { (ShadowDialog.getLatestDialog() as? RuleDialog)?.isShowing == true }
        assertEquals("转动轮盘，执行指针所指的内容\n输的人接受惩罚\n",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hint).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        // A second screen, opened while the first still exists, so it starts unturned.
        val b = wheel()
        tap(b.findViewById(R.id.lunpan), 0.0, 0.985)
        assertEquals("未开通VIP", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, b.findViewById<View>(R.id.rledit).visibility)
        b.findViewById<View>(R.id.rlvip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }

    @Test
    fun vipEditsAnItemByTappingItsSectorAndTheWheelShowsTheNewNameButATapOffTheSectorsEditsNothing() {
        // Set before wheel(), so the screen loads the VIP state.
        AppRule.setVip(token, true)
        val a = wheel()
        val pan = a.findViewById<LuckPan>(R.id.lunpan)
        assertFalse(a.findViewById<View>(R.id.rlvip).isEnabled)
        // The labels are not used; the wheel is only drawn once before the taps.
        labels(pan)
        // a tap off the sectors edits nothing
        tap(pan, 0.0, 0.0)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.rledit).visibility)
        // 120 degrees near the rim falls in index 4's sector of the unturned wheel, which the
        // editor text must match.
        tap(pan, 4 * 30.0, 0.985)
        val edit = a.findViewById<EditText>(R.id.titleEdit)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rledit).visibility)
        assertEquals("编辑", a.findViewById<TextView>(R.id.viptitle).text.toString())
        assertEquals(a.titles[4], edit.text.toString())
        edit.setText("唱两首歌")
        a.findViewById<View>(R.id.confirm).performClick()
        // The new name reaches titles only after the edit is confirmed, so the test waits for it.
        AppRule.waitFor { a.titles.getOrNull(4) == "唱两首歌" }
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.rledit).visibility)
        assertEquals("唱两首歌", labels(pan)[4])
        // A freshly opened wheel shows the new name too, so the edit outlives the screen that made
        // it.
        assertEquals("唱两首歌", labels(wheel().findViewById(R.id.lunpan))[4])
    }

    @Test
    fun aNonVipGetsExactlyTheDailyFreeSpins() {
        val a = wheel()
        val pan = a.findViewById<LuckPan>(R.id.lunpan)
        // One spin per daily free spin, each waited on until counted, so the click after the loop
        // is the first spin past the limit.
        for (n in 1..server.dailyTimes) {
            spin(a)
            AppRule.waitFor { Config.sharedPreferences.getInt("lunpan", 0) == n }
        }
        val before = pan.rotation
        a.findViewById<View>(R.id.start).performClick()
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        idle(Duration.ofSeconds(5))
        // The refused spin must not turn the wheel at all, even after 5 s.
        assertEquals(before, pan.rotation)
        assertTrue(a.findViewById<View>(R.id.start).isEnabled)
    }

    @Test
    fun sixItemsStopOnOneOfThem() {
        val a = wheel()
        val pan = a.findViewById<LuckPan>(R.id.lunpan)
        pan.setItems(arrayOf("一", "二", "三", "四", "五", "真心话"))
        // a room's 30 degrees: one sector's turn, which brings the last of the six under the pointer
        pan.setLuckAngle(30, true)
        pan.startAnim()
        idle(Duration.ofSeconds(5))
        assertEquals("真心话", a.findViewById<TextView>(R.id.lptitle).text.toString())
    }

    /** The spare 12-sector wheel view (MyLuckyPan): it is drawn about its centre, and a tap picks the sector drawn there. */
    @Test
    fun myLuckyPanTurnsAboutItsCentreAndATapPicksTheSectorDrawnThere() {
        // With a null AttributeSet, an unspecified measure and an 850 by 850 layout, the centre is
        // (425, 425).
        val pan = MyLuckyPan(RuntimeEnvironment.getApplication(), null)
        pan.measure(0, 0)
        pan.layout(0, 0, 850, 850)
        val centre = FloatArray(2)
        val drawn = mutableListOf<String>()
        // translate and rotate pre-multiply the matrix, as Canvas composes them, without moving
        // what is drawn; the four-argument drawBitmap then maps its target's centre through that
        // matrix into centre.
        fun draw() = pan.draw(object : Canvas(Bitmap.createBitmap(850, 850, Bitmap.Config.ARGB_8888)) {
            val m = Matrix()
            override fun translate(dx: Float, dy: Float) { m.preTranslate(dx, dy) }
            override fun rotate(degrees: Float) { m.preRotate(degrees) }
            override fun drawBitmap(b: Bitmap, src: Rect?, dst: Rect, p: Paint?) =
                m.mapPoints(centre, floatArrayOf(dst.exactCenterX(), dst.exactCenterY()))
            override fun drawTextOnPath(text: String, path: Path, hOffset: Float, vOffset: Float, paint: Paint) { drawn += text }
        })
        draw()
        assertEquals(listOf(425f, 425f), centre.map { Math.round(it).toFloat() })
        // sector k is drawn from 30k - 120 degrees (clockwise from 3 o'clock) on, turned on by the last spin
        for (spun in listOf(false, true)) {
            // Calls start() at least once and keeps going until StartJS() is nonzero, so the spun
            // pass has a real offset.
            if (spun) do pan.start() while (pan.StartJS() == 0f)
            for (k in 0 until 12) {
                // Sector k starts at 30k − 120 degrees, so −105 aims 15 degrees in, at its middle;
                // for k = 0 unspun that is (347.4, 135.2), up and left of centre.
                val at = Math.toRadians(30.0 * k - 105 + pan.StartJS())
                pan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    (425 + 300 * Math.cos(at)).toFloat(), (425 + 300 * Math.sin(at)).toFloat(), 0))
                // The titles are reset on each pass, so only the sector just picked can turn into
                // "#".
                pan.setTitles(Array(12) { "${'a' + it}" })
                pan.editTitle("#")
                drawn.clear()
                draw()
                // The "#" must be drawn in position k, with the message naming which pass failed.
                assertEquals("spun $spun", k, drawn.indexOf("#"))
            }
        }
    }
}
