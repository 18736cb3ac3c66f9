/*
 * Tests three single-player party games: the revolver (pick bullets, then pull), finger roulette
 * (fingers on a touch area, then one is picked) and the seatmate hitting game. Touches are built
 * by hand as multi-pointer MotionEvents, and the main looper is advanced in fixed steps so timed
 * picks, bells and rounds can run. A finished round shows as a started PunishActivity and as a
 * daily counter in Config preferences ("zuolun", "finger"). Tests preset the counter with today's
 * "_time" stamp to reach the daily limit.
 */
package com.pririren.jhsq.finger

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.seatmate.SeatMateActivity
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.zuolun.FireActivity
import com.pririren.jhsq.zuolun.StartActivity
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Revolver (single player), finger roulette and the seatmate game, opened as the home tiles open them. */
@RunWith(RobolectricTestRunner::class)
class PartyRoundsTest {
    @Before
    fun setUp() {
        AppRule.setUp()
        AppRule.login()
        // The daily free count as the home screen stores it from the server.
        Config.editor.putString("freenum", AppRule.server.dailyTimes.toString()).commit()
    }

    /**
     * Unlike the dice tests, every call names how much looper time passes.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds the DataSource MediaPlayer gets from a raw resource URI, so a player's current source
     * can be compared to a sound id.
     */
    private fun raw(id: Int) = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
        android.net.Uri.parse("android.resource://com.pririren.jhsq/$id"))

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each start is seen once and
     * a later call returns the next start or null.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Sends [action] of pointer [index] with the fingers [ids] at [xy] to the finger area. */
    private fun touch(v: View, action: Int, ids: List<Int>, xy: List<Pair<Int, Int>>, index: Int = 0) {
        val props = ids.map { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = xy.map { MotionEvent.PointerCoords().apply { x = it.first.toFloat(); y = it.second.toFloat(); pressure = 1f } }
        // The pointer index is packed into the action's high bits, so ACTION_POINTER_DOWN with
        // index 2 marks the third listed pointer as the one that moved; downTime 0 and pressure 1
        // are fixed for all pointers.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
            action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids.size, props.toTypedArray(),
            coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    /** Puts fingers 0..n-1 down one after another at the given points. */
    private fun fingersDown(v: View, xy: List<Pair<Int, Int>>) {
        touch(v, MotionEvent.ACTION_DOWN, listOf(0), xy.take(1))
        // Three points send DOWN with [0], then POINTER_DOWN with [0, 1] at index 1, then with [0,
        // 1, 2] at index 2; a single point sends only DOWN, since 2..1 is empty.
        for (n in 2..xy.size) touch(v, MotionEvent.ACTION_POINTER_DOWN, (0 until n).toList(), xy.take(n), n - 1)
    }

    private fun fingerScreen() = Robolectric.buildActivity(PointFingerActivity::class.java).setup().get()

    /** Lets the picking run, a tick at a time, until [done]. */
    private fun tickUntil(done: () -> Boolean) {
        // At most 60 ticks of 140 ms (8.4 s of looper time); time stops moving once done holds, so
        // nothing after it runs early.
        for (i in 0 until 60) if (!done()) idle(140)
        assertTrue(done())
    }

    @Test
    fun revolverLoadsBulletsAndFiresUntilOneHits() {
        // The controller is kept so the screen can be destroyed later and its EventBus
        // registration checked.
        val startScreen = Robolectric.buildActivity(StartActivity::class.java,
            Intent().putExtras(Bundle().apply { putBoolean("isDuoren", false) })).setup()
        val start = startScreen.get()
        start.findViewById<View>(R.id.zd3).performClick()
        // Choosing three bullets shows the three-bullet picture and plays the loading sound.
        assertEquals(R.mipmap.zlsq_zl3, shadowOf(start.findViewById<ImageView>(R.id.zdbox).drawable).createdFromResId)
        assertEquals(raw(R.raw.kqiang), shadowOf(MusiciPlayUtils.mediaPlayer!!).dataSource)
        start.findViewById<View>(R.id.start).performClick()
        // AppRule.open returns the FireActivity controller, which the test keeps to destroy the
        // screen later.
        val fireScreen = AppRule.open(start, FireActivity::class.java)
        val fire = fireScreen.get()
        assertEquals("x3", fire.findViewById<TextView>(R.id.kznum).text)
        val icons = fire.findViewById<LinearLayout>(R.id.yzdbox)
        assertEquals(3, icons.childCount)

        // The chamber of the first bullet is the app's own draw.
        val hit = fire.zdlist.minOrNull()!!
        for (pull in 1 until hit) {
            fire.findViewById<View>(R.id.fireopen).performClick()
            assertEquals(raw(R.raw.kong), shadowOf(MusiciPlayUtils.mediaPlayer!!).dataSource)
            idle(1500)
            assertNull(started(fire))
        }
        fire.findViewById<View>(R.id.fireopen).performClick()
        assertEquals(raw(R.raw.zlkq), shadowOf(MusiciPlayUtils.mediaPlayer!!).dataSource)
        assertEquals("x2", fire.findViewById<TextView>(R.id.kznum).text)
        // The spent bullet is the last icon (index 2) of three, and the remaining count falls to
        // x2.
        assertEquals(R.mipmap.icon_zidan_hb, shadowOf((icons.getChildAt(2) as ImageView).drawable).createdFromResId)
        idle(1500)
        assertEquals(PunishActivity::class.java.name, started(fire))
        // One hit counts one revolver play.
        AppRule.waitFor { Config.sharedPreferences.getInt("zuolun", 0) == 1 }
        // Closed screens leave the event bus.
        fireScreen.pause().stop().destroy()
        startScreen.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(fire) || EventBus.getDefault().isRegistered(start))
        // Five bullets load five different chambers.
        repeat(4) {
            assertEquals(5, Robolectric.buildActivity(FireActivity::class.java, Intent().putExtra("zdnum", "5")
                .putExtras(Bundle().apply { putBoolean("isDuoren", false) })).setup().get().zdlist.distinct().size)
        }
    }

    @Test
    fun fingerRoulettePicksOneOfTheFingersThenPunishes() {
        val a = fingerScreen()
        val area = a.findViewById<FingerBoxContainer>(R.id.fingerbox)
        fingersDown(area, listOf(200 to 300, 600 to 900))
        assertEquals(2, area.childCount)
        val lp = area.getChildAt(1).layoutParams as RelativeLayout.LayoutParams
        // A box placed on finger-down sits 150 left of and 100 above its finger: (600, 900) gives
        // margins 450 and 800.
        assertEquals(600 - 150, lp.leftMargin)
        assertEquals(900 - 100, lp.topMargin)
        // Child 1 belongs to pointer id 1, the second finger down.
        assertEquals(1, (area.getChildAt(1) as FingerBox).pointId)

        a.findViewById<View>(R.id.start).performClick()
        // peek leaves the start queued, so started(a) below still sees it.
        tickUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(1, Config.sharedPreferences.getInt("finger", 0))
        assertEquals(PunishActivity::class.java.name, started(a))
        // The pick removes every box, so the lifts below find nothing to remove.
        assertEquals(0, area.childCount)
        // The fingers come up after the boxes are gone.
        touch(area, MotionEvent.ACTION_POINTER_UP, listOf(0, 1), listOf(200 to 300, 600 to 900), 1)
        touch(area, MotionEvent.ACTION_UP, listOf(0), listOf(200 to 300))
        assertEquals(0, area.childCount)
    }

    @Test
    fun aFingerLiftedOrAFifthAddedDuringAButtonRoundPlaysOneRoundAndStartAfterItAsksForFingers() {
        val a = fingerScreen()
        val area = a.findViewById<FingerBoxContainer>(R.id.fingerbox)
        val at = listOf(100 to 100, 300 to 300, 500 to 500)
        fingersDown(area, at)
        a.findViewById<View>(R.id.start).performClick()
        // 300 ms into the round, well before tickUntil sees it end.
        idle(300)
        // Lifting pointer index 1 mid-round does not stop the round, which still ends in a
        // punishment.
        touch(area, MotionEvent.ACTION_POINTER_UP, listOf(0, 1, 2), at, 1)
        tickUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(PunishActivity::class.java.name, started(a))
        // The punishment screen covers the fingers still down: their gesture is cancelled.
        touch(area, MotionEvent.ACTION_CANCEL, listOf(0, 2), listOf(100 to 100, 500 to 500))
        ShadowToast.reset()
        a.findViewById<View>(R.id.start).performClick()
        idle(1000)
        // With no fingers down, start only asks for fingers; the 1000 ms shows no round begins.
        assertEquals("请放入手指", ShadowToast.getTextOfLatestToast())

        // Five points from (100, 120) to (500, 600).
        val at5 = (1..5).map { it * 100 to it * 120 }
        fingersDown(area, at5.take(4))
        a.findViewById<View>(R.id.start).performClick()
        idle(300)
        // The fifth finger arrives mid-round as pointer index 4.
        touch(area, MotionEvent.ACTION_POINTER_DOWN, (0 until 5).toList(), at5, 4)
        tickUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(PunishActivity::class.java.name, started(a))
        idle(5000)
        // Five fingers alone would start a round without the button; after 5000 ms no second
        // punishment follows, so the extra finger did not start another.
        assertNull(started(a))
        // Two rounds in this test, one per punishment, so the counter is 2.
        assertEquals(2, Config.sharedPreferences.getInt("finger", 0))
    }

    @Test
    fun fingerBoxesFollowTheirOwnFingersAndFiveOrMoreStartAtOnce() {
        val a = fingerScreen()
        val area = a.findViewById<FingerBoxContainer>(R.id.fingerbox)
        val at = listOf(100 to 100, 300 to 300, 500 to 500)
        fingersDown(area, at)
        // The middle finger comes up; its box goes and the third box keeps following finger 2.
        touch(area, MotionEvent.ACTION_POINTER_UP, listOf(0, 1, 2), at, 1)
        // The boxes are matched by pointer id, not by position in the event.
        assertEquals(listOf(0, 2), (0 until area.childCount).map { (area.getChildAt(it) as FingerBox).pointId })
        touch(area, MotionEvent.ACTION_MOVE, listOf(0, 2), listOf(100 to 100, 700 to 800))
        val lp = area.getChildAt(1).layoutParams as RelativeLayout.LayoutParams
        assertEquals(700 - 150, lp.leftMargin)
        // After a move the box sits 150 left of and 150 above its finger: (700, 800) gives 550 and
        // 650, unlike the 100 used when it was placed.
        assertEquals(800 - 150, lp.topMargin)
        touch(area, MotionEvent.ACTION_POINTER_UP, listOf(0, 2), listOf(100 to 100, 700 to 800), 1)
        touch(area, MotionEvent.ACTION_UP, listOf(0), listOf(100 to 100))
        // Lifting the last fingers removes their boxes.
        assertEquals(0, area.childCount)

        // Five fingers start a round without the button, a sixth starts it over; one box is picked.
        fingersDown(area, (1..6).map { it * 100 to it * 120 })
        tickUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(PunishActivity::class.java.name, started(a))
        // Six fingers, with the restart, still count only one play.
        assertEquals(1, Config.sharedPreferences.getInt("finger", 0))
        assertEquals(0, area.childCount)
    }

    @Test
    fun theDailyFreeLimitStopsRevolverAndFingers() {
        val today = System.currentTimeMillis()
        // The last free game of the day can still be played; only a used-up day is refused.
        Config.editor.putInt("zuolun", AppRule.server.dailyTimes - 1).putLong("zuolun_time", today).commit()
        val last = Robolectric.buildActivity(FireActivity::class.java, Intent().putExtra("zdnum", "1")
            .putExtras(Bundle().apply { putBoolean("isDuoren", false) })).setup().get()
        last.findViewById<View>(R.id.fireopen).performClick()
        // zdindex counts pulls made; 1 means the last allowed game went ahead.
        assertEquals(1, last.zdindex)
        Config.editor.putInt("zuolun", AppRule.server.dailyTimes).putLong("zuolun_time", today)
            .putInt("finger", AppRule.server.dailyTimes).putLong("finger_time", today).commit()
        val fire = Robolectric.buildActivity(FireActivity::class.java, Intent().putExtra("zdnum", "1")
            .putExtras(Bundle().apply { putBoolean("isDuoren", false) })).setup().get()
        fire.findViewById<View>(R.id.fireopen).performClick()
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        // The refused pull changes nothing: no pull counted and the bullet count still x1.
        assertEquals(0, fire.zdindex)
        assertEquals("x1", fire.findViewById<TextView>(R.id.kznum).text)

        val a = fingerScreen()
        val area = a.findViewById<FingerBoxContainer>(R.id.fingerbox)
        ShadowToast.reset()
        touch(area, MotionEvent.ACTION_DOWN, listOf(0), listOf(200 to 300))
        // The finger game refuses even the first finger down and places no box.
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        assertEquals(0, area.childCount)
    }

    private fun seatMate(): SeatMateActivity {
        val a = Robolectric.buildActivity(SeatMateActivity::class.java).setup().get()
        a.findViewById<View>(R.id.startgame).performClick()
        // 2100 ms covers the bell, after which both hit buttons are enabled.
        idle(2100)
        return a
    }

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun seatMateRoundRingsInLetsBothHitAndNamesTheWinner() {
        val a = Robolectric.buildActivity(SeatMateActivity::class.java).setup().get()
        val left = a.findViewById<View>(R.id.leftDJ)
        // The hit buttons stay disabled until the bell has rung.
        assertFalse(left.isEnabled)
        a.findViewById<View>(R.id.startgame).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.bell).visibility)
        assertEquals(raw(R.raw.shangke), shadowOf(MusiciPlayUtils.mediaPlayer!!).dataSource)
        idle(2100)
        assertEquals(View.GONE, a.findViewById<View>(R.id.bell).visibility)
        assertTrue(left.isEnabled)
        repeat(3) { left.performClick() }
        a.findViewById<View>(R.id.rightDJ).performClick()
        assertEquals("3", a.findViewById<TextView>(R.id.leftCount).text)
        // mediaPlayer is shared by the class and still plays the hit sound right after the last
        // hit.
        assertTrue(SeatMateActivity.mediaPlayer!!.isPlaying)
        // A round lasts 30 s of looper time; then the result dialog opens.
        idle(30_000)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("蓝方胜！", dialogText(R.id.t1))
        assertEquals("红方败！", dialogText(R.id.t2))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.goon).performClick()
        // Continuing from the result opens the punishment and shows the start button again.
        assertEquals(PunishActivity::class.java.name, started(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.startgame).visibility)
    }

    @Test
    fun seatMatePenaltiesKeepTheHitSoundAndTheirOwnSideAndATieClearsTheLoserLine() {
        val a = seatMate()
        val left = a.findViewById<View>(R.id.leftDJ)
        val right = a.findViewById<View>(R.id.rightDJ)
        // Caught hitting while the teacher looks: that side stands, both are locked for a while.
        SeatMateActivity.isLaoShiHT_L = true
        left.performClick()
        idle(400)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.leftStand).visibility)
        assertFalse(right.isEnabled)
        // The lock lasts about 2200 ms; after it the other side can hit again.
        idle(2200)
        assertTrue(right.isEnabled)
        left.performClick()
        // A normal hit after the penalty plays the hit sound again.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SeatMateActivity.mediaPlayer!!).state)

        // Another penalty flag, this time for the right side.
        SeatMateActivity.isXiaoZhangKM_R = true
        right.performClick()
        idle(400)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rightStand).visibility)
        idle(2200)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rightStand).visibility)
        // Both right-side penalty flags are cleared once the stand ends.
        assertFalse(SeatMateActivity.isXiaoZhangKM_R || SeatMateActivity.isLaoShiHT_R)

        idle(30_000)
        assertEquals("蓝方胜！", dialogText(R.id.t1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.goon).performClick()
        a.findViewById<View>(R.id.startgame).performClick()
        // A new round with no hits at all: bell plus 30 s.
        idle(2100 + 30_000)
        assertEquals("平局！", dialogText(R.id.t1))
        // A tie leaves the second line empty.
        assertEquals("", dialogText(R.id.t2))
    }
}
