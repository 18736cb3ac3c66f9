/*
 * Drives the single-player minesweeper and bomb-defusal screens under Robolectric, with AppRule
 * handling login, the server and polling. The minesweeper tests open the mine-count dialog through
 * choose, reveal cells through cell, and read the remaining-mine text through barhint. cell idles
 * the main looper first, so the RecyclerView has bound a holder for the position before it is
 * fetched. The bomb tests reach BombActivity from the home screen with bombFromHome and cut wires
 * by view id. They then compare each wire's drawable resource with the parallel whole and cut
 * lists, where wire n sits at index n - 1.
 */
package com.pririren.jhsq.mines

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.BombActivity
import com.pririren.jhsq.bomb.BombDialog
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.stub.Defaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RConfig
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Minesweeper and bomb defusal, single player. The screen is tall enough for all 40 cells. */
@RunWith(RobolectricTestRunner::class)
@RConfig(qualifiers = "w360dp-h1000dp")
class MinesBombTest {
    /**
     * Runs before every test so that each one starts from the app state AppRule resets.
     */
    @Before
    fun setUp() = AppRule.setUp()

    /**
     * This is a getter, so each use looks up the main looper's shadow at that moment instead of
     * holding one from construction.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Opens the rules dialog from the given button and returns its hint text once it is filled in.
     */
    private fun rules(from: Activity, id: Int): String {
        from.findViewById<View>(id).performClick()
        var text = ""
        // The safe cast and the elvis operator keep the poll going while the latest dialog is some
        // other dialog or the hint is still blank.
        AppRule.waitFor { text = (ShadowDialog.getLatestDialog() as? RuleDialog)?.findViewById<TextView>(R.id.hint)?.text?.toString() ?: ""; text != "" }
        return text
    }

    // ---- minesweeper ----

    private fun cell(game: MinesSweeperActivity, mine: Int): View {
        // Mine numbers are 1-based and adapter positions are 0-based, so mine 1 is position 0. If
        // no holder is bound at that position, the !! fails the test.
        looper.idle()
        return game.findViewById<RecyclerView>(R.id.bomblist).findViewHolderForAdapterPosition(mine - 1)!!.itemView
    }

    /**
     * The mine-count dialog must already be showing. Setting the seek bar must echo n in the
     * dialog's number hint before submit is pressed.
     */
    private fun choose(game: MinesSweeperActivity, n: Int) {
        val dialog = game.minesNumDialog!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<SeekBar>(R.id.seekbar).progress = n
        assertEquals("$n", dialog.getNumHint().text.toString())
        dialog.findViewById<View>(R.id.submit).performClick()
    }

    private fun barhint(game: Activity) = game.findViewById<TextView>(R.id.barhint).text.toString()

    @Test
    fun minesweeperChooseMinesRevealCellsAndEachMineLeadsToPunishmentOrANewRound() {
        AppRule.login()
        val start = Robolectric.buildActivity(MinesStartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.start).performClick()
        val game = AppRule.follow(start, MinesSweeperActivity::class.java)
        assertEquals("先选地雷个数，再轮流翻格子\n输的人接受惩罚\n", rules(game, R.id.rule))
        ShadowDialog.getLatestDialog().dismiss()

        // With two mines chosen, the first mine hit below is not the last one, and the second one
        // ends the round.
        choose(game, 2)
        assertEquals("剩余地雷2", barhint(game))
        val mines = game.mineslist.toList()
        // This takes the lowest-numbered cell that is not a mine. With mines [1, 5], for example,
        // it is cell 2.
        val safe = (1..40).first { it !in mines }
        cell(game, safe).performClick()
        // Revealing a safe cell hides its cover image and leaves the mine count unchanged.
        assertEquals(View.INVISIBLE, cell(game, safe).findViewById<View>(R.id.butimg).visibility)
        assertEquals("剩余地雷2", barhint(game))

        // Hitting a mine lowers the count at once and shows canClickDialog, which blocks play
        // until the punishment dialog appears two seconds later.
        cell(game, mines[0]).performClick()
        assertEquals("剩余地雷1", barhint(game))
        assertTrue(game.canClickDialog!!.isShowing)
        looper.idleFor(Duration.ofSeconds(2))
        val punish = ShadowDialog.getLatestDialog() as PunishDialog
        // While a mine is still hidden, the submit button carries a different label from the one
        // checked after the last mine.
        assertEquals("继续", punish.findViewById<TextView>(R.id.submit).text.toString())
        punish.findViewById<View>(R.id.punish).performClick()
        // The punish button starts PunishActivity, which Robolectric records as the next started
        // intent.
        assertEquals(PunishActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        punish.findViewById<View>(R.id.submit).performClick()
        // Submitting closes both dialogs, so the same round goes on.
        assertFalse(punish.isShowing || game.canClickDialog!!.isShowing)

        // This is the last mine. Its dialog's submit button resets the board and reopens the
        // mine-count dialog, with every cover shown again.
        cell(game, mines[1]).performClick()
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("再来一局", punish.findViewById<TextView>(R.id.submit).text.toString())
        punish.findViewById<View>(R.id.submit).performClick()
        assertTrue(game.minesNumDialog!!.isShowing)
        for (m in 1..40) assertEquals(View.VISIBLE, cell(game, m).findViewById<View>(R.id.butimg).visibility)
    }

    /**
     * Thirty-nine mines on 40 cells checks that the chosen mines are distinct board positions even
     * at almost full density.
     */
    @Test
    fun minesAreDistinctCellsOfTheBoardAndARevealedMineCountsOnce() {
        AppRule.login()
        val game = Robolectric.buildActivity(MinesSweeperActivity::class.java).setup().get()
        choose(game, 39)
        val mines = game.mineslist.toList()
        assertEquals(39, mines.toSet().size)
        assertTrue(mines.all { it in 1..40 })
        cell(game, mines[0]).performClick()
        looper.idleFor(Duration.ofSeconds(2))
        (ShadowDialog.getLatestDialog() as PunishDialog).findViewById<View>(R.id.submit).performClick()
        // Tapping an already revealed mine after the punishment neither lowers the count again nor
        // shows the blocking dialog.
        cell(game, mines[0]).performClick()
        assertEquals("剩余地雷38", barhint(game))
        assertFalse(game.canClickDialog!!.isShowing)
    }

    /**
     * The create listener collects a shadow for every MediaPlayer the game makes, so their states
     * can be checked afterwards.
     */
    @Test
    fun eachTapsSoundIsReleasedOnceDoneAndARowBoundWithTapsOffNoLongerTaps() {
        AppRule.login()
        val sounds = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, s -> sounds += s }
        val game = Robolectric.buildActivity(MinesSweeperActivity::class.java).setup().get()
        choose(game, 1)
        (1..40).filter { it !in game.mineslist }.take(3).forEach { cell(game, it).performClick() }
        // Two seconds of looper time lets each sound finish. END is the state a released player
        // reaches.
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(List(3) { ShadowMediaPlayer.State.END }, sounds.map { it.state })

        val taps = mutableListOf<Int>()
        // A separate two-item adapter is used here. Position 0 is bound with clicks allowed, then
        // clicks are turned off and the same holder is rebound for position 1. The click after
        // that rebind must not reach the ItemClick listener.
        val adapter = BombAdapter(game).apply { addData(listOf("0", "1")) }
        adapter.setBombItemClick(object : BombAdapter.ItemClick {
            override fun click(position: Int, butimg: ImageView, bobimg: ImageView) { taps += position }
        })
        val holder = adapter.onCreateViewHolder(game.findViewById(R.id.bomblist), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.setCanClick(false)
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals(listOf<Int>(), taps)
    }

    // ---- bomb defusal ----

    private val wires = listOf(R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6, R.id.line7, R.id.line8)
    /**
     * Uncut wire images, in the same order as wires.
     */
    private val whole = listOf(R.mipmap.bian_l, R.mipmap.bian_b, R.mipmap.bian_y, R.mipmap.bian_z, R.mipmap.bian_zh, R.mipmap.bian_q, R.mipmap.bian_lv, R.mipmap.bian_fz11)
    /**
     * Cut wire images, in the same order as wires.
     */
    private val cut = listOf(R.mipmap.bian_l1, R.mipmap.bian_b1, R.mipmap.bian_y1, R.mipmap.bian_z1, R.mipmap.bian_zh1, R.mipmap.bian_q1, R.mipmap.bian_lv1, R.mipmap.bian_fz1)

    /**
     * Returns the resource id that wire n's current drawable was created from.
     */
    private fun image(game: BombActivity, n: Int) = shadowOf(game.findViewById<ImageView>(wires[n - 1]).drawable).createdFromResId

    /** Home stores the daily free count from the server; its bomb tile opens the game. */
    private fun bombFromHome(): BombActivity {
        // The home screen must have stored the server's daily count as a string under freenum
        // before its bomb tile is used.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRule.waitFor { Config.sharedPreferences.getString("freenum", "") == AppRule.server.dailyTimes.toString() }
        main.findViewById<View>(R.id.bomb).performClick()
        return AppRule.follow(main, BombActivity::class.java)
    }

    /** Cuts the bomb wire; returns the dialog once the server's punishment title is in it. */
    private fun detonate(game: BombActivity): BombDialog {
        // game.bomb is 1-based, like the wire numbers.
        game.findViewById<View>(wires[game.bomb - 1]).performClick()
        val dialog = ShadowDialog.getLatestDialog() as BombDialog
        assertTrue(dialog.isShowing)
        // Waits until the dialog's title is one of the entries in the third component of
        // Defaults.punishTypes[1].
        AppRule.waitFor { dialog.findViewById<TextView>(R.id.bombtitle).text.toString() in Defaults.punishTypes[1].third }
        return dialog
    }

    @Test
    fun bombEverySafeWireIsCutUntilTheBombGoesOffWithAServerPunishmentThenRestart() {
        AppRule.login()
        val game = bombFromHome()
        assertEquals("轮流剪线，别剪到引爆线\n输的人接受惩罚\n", rules(game, R.id.brule))
        ShadowDialog.getLatestDialog().dismiss()

        // The bomb is one of the eight wires, numbered from 1.
        assertTrue(game.bomb in 1..8)
        for (n in (1..8).filter { it != game.bomb }) {
            game.findViewById<View>(wires[n - 1]).performClick()
            assertEquals(cut[n - 1], image(game, n))
        }
        // Seven safe cuts in a row never bring up the bomb dialog.
        assertFalse(ShadowDialog.getLatestDialog() is BombDialog)
        val dialog = detonate(game)
        dialog.findViewById<View>(R.id.restart).performClick()
        assertFalse(dialog.isShowing)
        // The restart picks a bomb wire in range again and puts every wire image back to uncut.
        assertTrue(game.bomb in 1..8)
        for (n in 1..8) assertEquals(whole[n - 1], image(game, n))
    }

    @Test
    fun aNonVipUserHasTheDailyFreeRoundsThenIsRefusedUntilTheNextDay() {
        AppRule.login(vip = false)
        var game = bombFromHome()
        // Each detonation should raise the stored bomb count to the round number before the next
        // restart.
        for (round in 1..AppRule.server.dailyTimes) {
            val dialog = detonate(game)
            AppRule.waitFor { Config.sharedPreferences.getInt("bomb", 0) == round }
            dialog.findViewById<View>(R.id.restart).performClick()
        }
        // Once the daily rounds are used up, every one of the eight cuts is refused. The images
        // stay uncut and no dialog is left showing.
        for (n in 1..8) game.findViewById<View>(wires[n - 1]).performClick()
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        for (n in 1..8) assertEquals(whole[n - 1], image(game, n))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Moving bomb_time back one day and rebuilding the activity from the same intent makes the
        // stored count belong to an earlier day, so cutting works again.
        Config.editor.putLong("bomb_time", System.currentTimeMillis() - Duration.ofDays(1).toMillis()).commit()
        game = Robolectric.buildActivity(BombActivity::class.java, game.intent).setup().get()
        val safe = (1..8).first { it != game.bomb }
        game.findViewById<View>(wires[safe - 1]).performClick()
        assertEquals(cut[safe - 1], image(game, safe))
    }
}
