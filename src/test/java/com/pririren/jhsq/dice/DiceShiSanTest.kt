/*
 * Drives the dice screen, the 13-card draw, the card-meaning editor and the dice history adapter
 * through Robolectric, each activity opened in single-player mode. The main looper only moves when
 * a helper advances it, so each step idles for as long as the screen needs. Most tests check a
 * round in two places: the views, and a daily counter in Config preferences ("gz" or "shisan"),
 * each with a "_time" stamp. Other tests preset a counter to reach the daily limit. The deck tests
 * also read the activity's shared card-meaning list and the draw record file in the app's files
 * dir.
 */
package com.pririren.jhsq.dice

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.Application
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.dialog.EditPockerDialog
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.shisan.EditActivity
import com.pririren.jhsq.shisan.ShiSanActivity
import com.pririren.jhsq.shisan.ShiSanDialog
import com.pririren.jhsq.shisan.ShiSanRecordDialog
import com.pririren.jhsq.stub.Defaults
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Dice, the 13-card draw and its card meanings, single player, started as the home tiles start them. */
@RunWith(RobolectricTestRunner::class)
class DiceShiSanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reassigned when a test logs in as another account, because AppRule.setVip needs the token of
     * the account now in use.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        AppRule.setUp()
        token = AppRule.login()
        // as the home screen stores the server's daily free plays
        Config.editor.putString("freenum", AppRule.server.dailyTimes.toString()).commit()
        // no storage permission, as on Android 11 and later: the records are the app's own files and need none
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to click
     * when this returns.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type,
        Intent(app, type).putExtra("isDuoren", false)).setup().get()

    /**
     * With ms = 0 this runs only the main-looper tasks already due; a larger value also runs tasks
     * posted with delays up to that much looper time.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each poll first advances 16 ms of looper time, so delayed posts and animations make progress
     * between checks of done.
     */
    private fun until(done: () -> Boolean) = AppRule.waitFor { idle(16); done() }

    /**
     * The idle lets handlers that the click posts run before the next assertion.
     */
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }

    private fun swipe(v: View, up: Boolean) {
        val t = SystemClock.uptimeMillis()
        // An upward swipe runs y from 600 to 100 and a downward one from 100 to 600; x stays at
        // 50.
        val (from, to) = if (up) 600f to 100f else 100f to 600f
        for ((i, e) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            // The three events are 20 ms apart and y moves halfway per step: up gives 600, 350,
            // 100; down gives 100, 350, 600.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, e, 50f, from + (to - from) * i / 2, 0))
        idle()
    }

    /**
     * Yields the drawable's source resource id, so a face can be compared with R.mipmap ids.
     */
    private fun face(v: ImageView) = shadowOf(v.drawable).createdFromResId

    private fun ruleText(): String {
        // Waits for a RuleDialog in particular, so an older dialog still recorded as the latest
        // does not satisfy the check.
        AppRule.waitFor { (ShadowDialog.getLatestDialog() as? RuleDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hint).text.toString()
    }

    /**
     * 1000 ms is the shake time: after that idle the covered cup (openbox) is visible, as the
     * first test shows.
     */
    private fun roll(a: DiceActivity) { click(a, R.id.start); idle(1000) }

    @Test
    fun diceRollsTheChosenCountRevealsCoversKeepsHistoryShowsRulesAndLeaves() {
        val a = open(DiceActivity::class.java)
        click(a, R.id.selectnum)
        // Picking a row sets the count and closes the picker, as the next two assertions check.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.botbox).getChildAt(4).performClick()   // row "3"
        assertEquals(3, a.gznum)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // No idle after this click, so the assertions below see the dice while they are still
        // shaking: the cup is hidden, the shake sound is loaded and the vibrator runs for 1000 ms.
        a.findViewById<View>(R.id.start).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.openbox).visibility)
        val sound = shadowOf(MusiciPlayUtils.mediaPlayer)
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.pririren.jhsq/" + R.raw.ysz)), sound.dataSource)
        // Either state passes, since playback may already have finished by the time this runs.
        assertTrue(sound.state in setOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
        assertEquals(1000L, shadowOf(Application.vibrator).milliseconds)
        idle(1000)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.openbox).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.gzbox).visibility)
        // Polled rather than asserted once, so a counter written a little later still passes; one
        // roll makes it 1.
        AppRule.waitFor { Config.sharedPreferences.getInt("gz", 0) == 1 }

        swipe(a.findViewById(R.id.openbox), up = true)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.gzbox).visibility)
        assertEquals("再来一次", a.findViewById<TextView>(R.id.starthint).text)
        val shown = a.type6.map { a.findViewById<ImageView>(it) }.filter { it.visibility == View.VISIBLE }
        // gzindex holds 1-based face numbers, so face n maps to gzs[n - 1]: a roll of [1, 2, 6]
        // must show gzs[0], gzs[1], gzs[5].
        assertEquals(a.gzindex.map { a.gzs[it - 1] }, shown.map { face(it) })
        assertEquals(3, shown.size)
        // Copied now because the next roll changes a.gzindex.
        val first = a.gzindex.toList()

        swipe(a.findViewById(R.id.closebox), up = false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.closeimg).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.gzbox).visibility)

        click(a, R.id.start)                        // "again" first closes the cup, then rolls
        assertEquals("摇一摇", a.findViewById<TextView>(R.id.starthint).text)
        roll(a)
        click(a, R.id.countbox)
        idle()
        // The history dialog's list gets no layout pass here, so it is measured and laid out by
        // hand to make its rows exist as children.
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.gzlist)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        assertEquals(2, rows.adapter!!.itemCount)
        for ((i, faces) in listOf(first, a.gzindex).withIndex())
            // Each history row shows the sum of its roll's faces, e.g. [1, 2, 6] gives "9".
            assertEquals(faces.sum().toString(), rows.getChildAt(i).findViewById<TextView>(R.id.num).text)

        click(a, R.id.rule)
        assertTrue(ruleText().startsWith(Defaults.rules["骰子模式"]!![0]))
        a.findViewById<View>(R.id.titlebar).findViewById<View>(R.id.back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun diceFreePlaysAreCountedPerRollAndStopTheRollWhenUsedUp() {
        // One play short of the limit, stamped today: one roll is still allowed and brings the
        // counter to dailyTimes.
        Config.editor.putInt("gz", AppRule.server.dailyTimes - 1).putLong("gz_time", System.currentTimeMillis()).commit()
        val a = open(DiceActivity::class.java)
        roll(a)
        AppRule.waitFor { Config.sharedPreferences.getInt("gz", 0) == AppRule.server.dailyTimes }
        swipe(a.findViewById(R.id.openbox), up = true)
        click(a, R.id.start)
        // The refused roll leaves the revealed dice up, so the hint still reads "again".
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        assertEquals("再来一次", a.findViewById<TextView>(R.id.starthint).text)
    }

    @Test
    fun historyRowsShowEachRollsFacesAndSumEvenWhenARowIsReused() {
        // Both rows sum to 9 (1+2+6 and 4+5), so the num check after rebinding depends on the icon
        // check at the end.
        val adapter = CountAdapter(app, JSON.parseArray("""[{"count":3,"gzs":[1,2,6]},{"count":2,"gzs":[4,5]}]"""))
        val holder = adapter.onCreateViewHolder(RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("9", holder.num.text)
        // The holder from row 0 is bound again with row 1; the index shows position + 1, and the
        // dice box must keep just the two new faces with no third icon left over.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("2", holder.index.text)
        assertEquals("9", holder.num.text)
        assertEquals(listOf(R.mipmap.icon_gz_4, R.mipmap.icon_gz_5),
            (0 until holder.gzbox.childCount).map { face(holder.gzbox.getChildAt(it) as ImageView) })
    }

    /**
     * 1200 ms lets the draw finish and its meaning dialog appear.
     */
    private fun draw(a: ShiSanActivity) { click(a, R.id.startP); idle(1200) }

    private fun meaningOf(card: Int): String {
        // The rank is the text after the last underscore in the card's resource name; "q", for
        // example, gives index 11, so the meaning is pokerlist[11].
        val rank = app.resources.getResourceEntryName(card).substringAfterLast('_')
        return ShiSanActivity.pokerlist[listOf("a", "2", "3", "4", "5", "6", "7", "8", "9", "10", "j", "q", "k").indexOf(rank)]
    }

    @Test
    fun shiSanDrawsACardWithItsMeaningRecordsItShowsRulesRestartsAndLeaves() {
        val a = open(ShiSanActivity::class.java)
        // pokerlist is shared by the class, so the test waits until this screen has loaded the
        // default meanings before drawing.
        AppRule.waitFor { ShiSanActivity.pokerlist == Defaults.poker }
        draw(a)
        val big = face(a.findViewById(R.id.paicontent))
        val small = a.xiaoPaiAdapter.list.last()
        // replace changes every underscore, so a name such as "a_b" must map to "a_s_b" for the
        // small copy.
        assertEquals(app.resources.getResourceEntryName(big).replace("_", "_s_"), app.resources.getResourceEntryName(small))
        val strip = a.findViewById<RecyclerView>(R.id.xpailist)
        // The strip starts with five -1 placeholders, so the first drawn card sits at adapter
        // position 5.
        until { strip.findViewHolderForAdapterPosition(5) != null }
        assertEquals(small, face(strip.findViewHolderForAdapterPosition(5)!!.itemView.findViewById(R.id.xiaopaiimg)))
        assertEquals("剩余扑克数量：51张", a.findViewById<TextView>(R.id.hint).text)
        val dialog = ShadowDialog.getLatestDialog() as ShiSanDialog
        assertEquals(meaningOf(big), dialog.findViewById<TextView>(R.id.hint1).text)
        // the light dialog theme: the meaning, which sets no colour of its own, reads dark on the white box
        assertTrue(ColorUtils.calculateContrast(dialog.findViewById<TextView>(R.id.hint1).currentTextColor, Color.WHITE) >= 4.5)

        click(a, R.id.record)
        val rec = ShadowDialog.getLatestDialog() as ShiSanRecordDialog
        idle()
        // Row 0 is the only draw so far; the list is laid out by hand like the history list above.
        val row = rec.findViewById<RecyclerView>(R.id.pailist).apply { measure(0, 0); layout(0, 0, 1000, 1000) }.getChildAt(0)
        assertEquals(meaningOf(big), row.findViewById<TextView>(R.id.title).text)
        assertEquals(small, face(row.findViewById(R.id.pai)))

        click(a, R.id.rule)
        assertTrue(ruleText().startsWith(Defaults.rules["金陵十三钗"]!![0]))

        click(a, R.id.restartbox)
        // Restarting puts back exactly the five placeholders and a full deck.
        assertEquals(List(5) { -1 }, a.xiaoPaiAdapter.list)
        assertEquals("剩余扑克数量：52张", a.findViewById<TextView>(R.id.hint).text)
        click(a, R.id.record)
        assertEquals("暂无抽牌记录", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.actionbar).findViewById<View>(R.id.back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun theDeckGivesEachOf52CardsOnceCountsOneFreePlayAndRunsOut() {
        val a = open(ShiSanActivity::class.java)
        // A deck needs all 13 meanings before drawing.
        AppRule.waitFor { ShiSanActivity.pokerlist.size == 13 }
        draw(a)
        // The first card of a deck counts one free play; the check at 344 shows the other 51 cards
        // add none.
        AppRule.waitFor { Config.sharedPreferences.getInt("shisan", 0) == 1 }
        repeat(51) { draw(a) }
        // Dropping the five placeholders leaves the 52 drawn cards; a set of size 52 means no card
        // came twice.
        val drawn = a.xiaoPaiAdapter.list.drop(5)
        assertEquals(52, drawn.toSet().size)
        assertTrue(drawn.all { app.resources.getResourceEntryName(it).contains("_s_") })
        assertEquals("剩余扑克数量：0张", a.findViewById<TextView>(R.id.hint).text)
        assertEquals(1, Config.sharedPreferences.getInt("shisan", 0))
        // split gives one more piece than there are "}," in the file, so this checks for exactly
        // 52 of them, one per draw.
        assertEquals(52, File(a.filesDir, "pai.txt").readText().split("},").size - 1)
        draw(a)
        assertEquals("牌已抽完", ShadowToast.getTextOfLatestToast())
        // The refused 53rd draw adds nothing: 5 placeholders plus 52 cards.
        assertEquals(57, a.xiaoPaiAdapter.list.size)
    }

    @Test
    fun aNewDeckIsRefusedOnceTheDaysFreePlaysAreUsed() {
        // With the counter at the limit today, the first card of a new deck is refused.
        Config.editor.putInt("shisan", AppRule.server.dailyTimes).putLong("shisan_time", System.currentTimeMillis()).commit()
        val a = open(ShiSanActivity::class.java)
        draw(a)
        assertEquals("今天免费次数已用完", ShadowToast.getTextOfLatestToast())
        // Only the five placeholders remain, so nothing was drawn.
        assertEquals(5, a.xiaoPaiAdapter.list.size)
    }

    @Test
    fun cardMeaningsAreListedAndOnlyAVipMayChangeOneWhichTheGameThenUses() {
        // This account starts without VIP; the test logs in as it so the VIP grant below applies
        // to the account in use.
        token = AppRule.login("13800000004")
        val game = open(ShiSanActivity::class.java)
        click(game, R.id.editbox)
        val edit = AppRule.follow(game, EditActivity::class.java)
        val grid = edit.findViewById<RecyclerView>(R.id.pailist)
        until { grid.adapter!!.itemCount == 13 && grid.childCount > 0 }
        // Row 0 pairs the rank label "A" with the first default meaning.
        assertEquals(listOf("A", Defaults.poker[0]), listOf(R.id.num, R.id.title).map { grid.getChildAt(0).findViewById<TextView>(it).text })

        grid.getChildAt(1).performClick()
        AppRule.waitFor { ShadowToast.getTextOfLatestToast() == "未开通VIP" }

        // Only after this server-side grant does clicking the same row open the editor.
        AppRule.setVip(token, true)
        grid.getChildAt(1).performClick()
        until { (ShadowDialog.getLatestDialog() as? EditPockerDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.epocker).setText("唱一首歌")
        dialog.findViewById<View>(R.id.ok).performClick()
        // The grid shows the new meaning once the save is done, and the editor dialog has closed.
        until { grid.getChildAt(1)?.findViewById<TextView>(R.id.title)?.text == "唱一首歌" }
        assertFalse(dialog.isShowing)

        open(ShiSanActivity::class.java)
        // A freshly opened game reloads the shared pokerlist and gets the edited meaning at index
        // 1, the rank "2".
        AppRule.waitFor { ShiSanActivity.pokerlist.getOrNull(1) == "唱一首歌" }
    }
}
