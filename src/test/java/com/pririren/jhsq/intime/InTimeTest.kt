/*
 * Robolectric tests of the two-second game: StartActivity shows the rules and picks a player
 * count, and InTimeActivity runs one TimerView per player. Each player's stop button ends that
 * player's timer, and ResultDialog shows each player's distance from two seconds. stopAt freezes a
 * timer by cancelling its task, waiting for its Timer thread, then writing the seconds and
 * fraction the face shows, so the result is fixed before the stop button reads it. The dialog's
 * restart and punish buttons both reset the round.
 */
package com.pririren.jhsq.intime

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.punish.PunishActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.TimerTask
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class InTimeTest {
    @Before
    fun setUp() = AppRule.setUp()

    /** The player stops [tv] with s:m on its face: its task is cancelled and its thread has finished any tick. */
    private fun stopAt(tv: TimerView, s: String, m: String) {
        // cancel stops future ticks, but a tick already running could still overwrite s and m.
        tv.timerTask.cancel()
        val idle = CountDownLatch(1)
        // A java.util.Timer runs its tasks one at a time on one thread, so this task runs only
        // after any running tick. await blocks the test until it has run.
        tv.timer.schedule(object : TimerTask() { override fun run() = idle.countDown() }, 0)
        idle.await()
        // Written only after the latch, so no tick overwrites them.
        tv.s = s
        tv.m = m
    }

    /**
     * The time text inside a result row's ItemView.
     */
    private fun row(dialog: ResultDialog, id: Int) = dialog.findViewById<ItemView>(id).findViewById<TextView>(R.id.timeMills)

    @Test
    fun twoChosenPlayersStopTheirTimersAndTheFurthestFromTwoIsMarked() {
        AppRule.login()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.rules).performClick()
        // Waits until the latest dialog is a RuleDialog whose hint holds the full rules text.
        AppRule.waitFor { (ShadowDialog.getLatestDialog() as? RuleDialog)?.findViewById<TextView>(R.id.hint)?.text == "数到两秒时按停\n输的人接受惩罚\n" }
        start.findViewById<View>(R.id.select).performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.botbox)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text == "2" }.performClick()
        assertEquals("2", start.findViewById<TextView>(R.id.num).text.toString())
        start.findViewById<View>(R.id.start).performClick()
        val game = AppRule.follow(start, InTimeActivity::class.java)

        // With two players the two-timer layout is shown.
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.twobox).visibility)
        game.findViewById<View>(R.id.startD).performClick()
        // player 2 stops at 2:05 first, player 1 last at 1:59: player 2 is further off (0.08 against 0.02)
        stopAt(game.findViewById(R.id.twotimer), "2", "05")
        game.findViewById<View>(R.id.play2).performClick()
        stopAt(game.findViewById(R.id.onetimer), "1", "59")
        game.findViewById<View>(R.id.play1).performClick()

        val dialog = ShadowDialog.getLatestDialog() as ResultDialog
        // Each row shows its own distance with an S suffix, as asserted, whichever player stopped
        // first.
        assertEquals("0.08S", row(dialog, R.id.play2).text.toString())
        assertEquals("0.02S", row(dialog, R.id.play1).text.toString())   // both rows show their time
        // The player further from two gets the purple text colour; the nearer one stays white.
        assertEquals(Color.parseColor("#E4C2FF"), row(dialog, R.id.play2).currentTextColor)
        assertEquals(Color.WHITE, row(dialog, R.id.play1).currentTextColor)
        AppRule.waitFor { Config.sharedPreferences.getInt("intime", 0) == 1 }   // a non-VIP round is counted

        // Restart closes the dialog, shows the start button again and resets each timer's stopTime
        // to 0.
        dialog.findViewById<View>(R.id.restart).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.startD).visibility)
        assertEquals(0, game.findViewById<TimerView>(R.id.onetimer).stopTime)
    }

    @Test
    fun oneTickEitherSideOfTwoIsTheSameDistanceAndAfterThePunishmentScreenANewRoundStarts() {
        val app = RuntimeEnvironment.getApplication()
        // Built directly with a num extra of 1, so one player's layout is used and no login is
        // done.
        val game = Robolectric.buildActivity(InTimeActivity::class.java, Intent(app, InTimeActivity::class.java).putExtra("num", 1)).setup().get()
        // Each round checks that the start button is back, starts, freezes time1 and stops it
        // through onebox, then returns the result dialog.
        fun round(s: String, m: String): ResultDialog {
            assertEquals(View.VISIBLE, game.findViewById<View>(R.id.startD).visibility)
            game.findViewById<View>(R.id.startD).performClick()
            stopAt(game.findViewById(R.id.time1), s, m)
            game.findViewById<View>(R.id.onebox).performClick()
            return ShadowDialog.getLatestDialog() as ResultDialog
        }
        val hint = { d: ResultDialog -> d.findViewById<TextView>(R.id.resulthint).text.toString() }

        // A stop under two seconds gets one hint; the stop over two at the same 0.02S distance
        // gets the other.
        var dialog = round("1", "59")
        assertEquals("0.02S", row(dialog, R.id.play1).text.toString())
        assertEquals("还是快了一点，乖乖的接受惩罚吧", hint(dialog))
        // Punish opens PunishActivity, closes the dialog and resets the timer, just as restart
        // does.
        dialog.findViewById<View>(R.id.punish).performClick()
        assertEquals(PunishActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
        assertEquals(0, game.findViewById<TimerView>(R.id.time1).stopTime)

        dialog = round("2", "01")
        assertEquals("0.02S", row(dialog, R.id.play1).text.toString())
        assertEquals("还是慢了一点，乖乖的接受惩罚吧", hint(dialog))
        dialog.findViewById<View>(R.id.restart).performClick()
        assertEquals("", hint(round("2", "00")))   // right on 2.00: neither hint (nor the last round's)
    }
}
