/*
 * Tests multiplayer minesweeper with the app as a guest and a Device as the host, which acts
 * through HTTP posts to the server and hears pushes on its own WebSocket. joinStarted puts both
 * players in a started room and returns the room number and the lobby, which the test follows into
 * MinesSweeperActivity. Host moves are posts and guest moves are cell clicks. waitFor polls
 * game.nextuid and game.mineslist until the server's pushes reach the game. tearDown closes the
 * host's socket, so each test must assign host before it can finish.
 */
package com.pririren.jhsq.mines

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.bomb.joinStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Minesweeper in a room: the app as a guest, the host on another device (HTTP + its own WebSocket). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class MinesRoomTest {
    /**
     * Assigned inside each test. tearDown reads it after every test.
     */
    private lateinit var host: Device

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() = host.ws.closeBlocking()

    /**
     * Unlike the single-player helper, this does not idle the looper, so callers idle before using
     * it. n is 1-based.
     */
    private fun cell(game: MinesSweeperActivity, n: Int) =
        game.findViewById<RecyclerView>(R.id.bomblist).findViewHolderForAdapterPosition(n - 1)!!.itemView
    /**
     * Returns, in ascending order, the cells among 1 to 10 whose cover is hidden.
     */
    private fun hidden(game: MinesSweeperActivity) = (1..10).filter { cell(game, it).findViewById<ImageView>(R.id.butimg).visibility == View.INVISIBLE }
    /**
     * Starts a round with 3 mines and returns the mine positions from data.numbers in the server's
     * reply.
     */
    private fun start(no: String) = host.post("api/Minesweeper/gameStart", "room_no" to no, "num" to "3").getJSONObject("data").getJSONArray("numbers").map { it as Int }

    @Test
    fun hostStartsOnlyThePlayerOnTurnCutsBothSeeTheSameCellsAndLeavingQuitsTheRoom() {
        val token = AppRule.login("13800000951")
        // The guest's user id, compared with nextuid and with the server's reply to a cut.
        val me = JSON.parseObject(server.userJson(token)).getString("user_id")
        host = Device("13800000952")
        val (no, lobby) = joinStarted("Minesweeper", host)
        val game = AppRule.follow(lobby, MinesSweeperActivity::class.java)

        // the host picks the count and starts; the guest learns the mines and who moves first
        host.post("api/Minesweeper/choiceMineNumber", "room_no" to no, "num" to "3")
        var mines = start(no)
        // The round is under way for the guest once its mine list matches the server's and the
        // host moves first.
        waitFor { game.mineslist == mines && game.nextuid == host.id }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("剩余地雷3", game.findViewById<android.widget.TextView>(R.id.barhint).text.toString())
        // These are the first two safe cells among 1 to 10.
        val (c1, c2) = (1..10).filter { it !in mines }
        // The guest taps out of turn and gets a toast. The host's cut then names the guest as the
        // next player.
        cell(game, c1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("下一位", ShadowToast.getTextOfLatestToast())
        assertEquals(me, host.post("api/Minesweeper/cut", "room_no" to no, "mine_index" to "$c1").getJSONObject("data").getString("user_id"))
        waitFor { game.nextuid == me }
        // The 300 ms lets the UI work that follows a turn change run before the guest taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        cell(game, c2).performClick()
        assertEquals("$c2", host.message("cut", 2).getString("mine_index"))
        waitFor { game.nextuid == host.id }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(game.canClickDialog!!.isShowing)
        // Both cut cells are uncovered on the guest's board, and the server's room holds exactly
        // those two cuts.
        assertEquals(listOf(c1, c2).sorted(), hidden(game))
        assertEquals(setOf(c1, c2), server.rooms[no]!!.cut.toSet())

        // mines: everyone sees one fewer, only the one who hit it is punished
        val (m1, m2) = mines
        // The host hits the first mine. The guest's count drops to 2, but only the player who hit
        // the mine gets a punishment dialog.
        host.post("api/Minesweeper/cut", "room_no" to no, "mine_index" to "$m1")
        waitFor { game.nextuid == me }
        // Three seconds covers the delay before a punishment would show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("剩余地雷2", game.findViewById<android.widget.TextView>(R.id.barhint).text.toString())
        assertFalse(game.punishDialog!!.isShowing)
        // The guest hits the second mine on its turn, so this time its own punishment dialog
        // shows.
        cell(game, m2).performClick()
        waitFor { game.nextuid == host.id }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("剩余地雷1", game.findViewById<android.widget.TextView>(R.id.barhint).text.toString())
        assertTrue(game.punishDialog!!.isShowing)

        // the next round, started by the host again: every cell is back and only the new mines count
        mines = start(no)
        // A new start replaces the mine list, and every cover must come back.
        waitFor { game.mineslist == mines && game.nextuid == host.id }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf<Int>(), hidden(game))

        // leaving the game leaves the room; the host hears it
        game.findViewById<View>(R.id.back).performClick()
        // The back button finishes the game and tells the server the guest quit. The host then
        // gets a quitRoom message and is the room's only member.
        assertTrue(game.isFinishing)
        waitFor { host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }

    @Test
    fun theBackKeyLeavesTheRoomAsTheBackButtonDoes() {
        AppRule.login("13800000953")
        host = Device("13800000954")
        val (no, lobby) = joinStarted("Minesweeper", host)
        val game = AppRule.follow(lobby, MinesSweeperActivity::class.java)
        // A down and up pair of back-key events is one back press. It must finish the game and
        // leave the room just as the back button does.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) game.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        assertTrue(game.isFinishing)
        waitFor { host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }
}
