package com.pririren.jhsq.uncle

import android.view.View
import android.widget.LinearLayout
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
import org.greenrobot.eventbus.EventBus
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Angry uncle in a room: the app as a guest, the host on another device (HTTP + its own WebSocket). */
@RunWith(RobolectricTestRunner::class)
class UncleRoomTest {
    private lateinit var host: Device

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() = host.ws.closeBlocking()

    /** The head that shows index [i] (0-based) on the board. */
    private fun head(board: StartActivity, i: Int) =
        board.findViewById<LinearLayout>(listOf(R.id.llone, R.id.lltwo, R.id.llthree, R.id.llfour)[i / 4]).getChildAt(i % 4)

    @Test
    fun anyStyleStartsTheHostOpensTurnsAlternateEveryoneSeesTheEndAndAgainOrChangeStyleGoOn() {
        val token = AppRule.login("13800000961")
        val me = JSON.parseObject(server.userJson(token)).getString("user_id")
        host = Device("13800000971")
        val (no, lobby) = joinStarted("TriggeredMoment", host)
        val picker = AppRule.open(lobby, UncleActivity::class.java)

        // the guest picks style 3: the server starts the round with the host to open it; the board opens on every member
        picker.get().findViewById<View>(R.id.uncle3).performClick()
        val played = AppRule.open(picker.get(), StartActivity::class.java)
        val board = played.get()
        picker.pause().stop()
        assertEquals(2, board.type)
        val angry = server.rooms[no]!!.target
        assertEquals(angry, board.angeryUncle)
        assertEquals(host.id, host.message("startgame").getJSONObject("nextUserData").getString("user_id"))
        val safe = (1..16).first { it != angry }
        head(board, safe - 1).performClick()
        assertEquals("下一位", ShadowToast.getTextOfLatestToast())
        host.post("api/TriggeredMoment/cut", "room_no" to no, "cut_head_no" to "$safe")
        waitFor { board.nextuid == me && head(board, safe - 1).visibility == View.INVISIBLE }

        // the guest cuts the angry head: both hear it and the guest sees the end
        head(board, angry - 1).performClick()
        assertEquals("1", host.message("cut", 2).getString("boom"))
        waitFor { board.uncleEndDialog.isShowing }

        // again: a new round on the same style, the host opens it
        board.uncleEndDialog.findViewById<View>(R.id.again).performClick()
        waitFor { host.got.count { it.getString("type") == "startgame" } == 2 && board.nextuid == host.id }
        waitFor { board.angeryUncle == server.rooms[no]!!.target && head(board, safe - 1).visibility == View.VISIBLE }
        assertEquals("3", host.message("startgame", 2).getString("head_style_id"))

        // change style: back on the picker, which hears the next round's start again
        board.findViewById<View>(R.id.change).performClick()
        played.pause().stop().destroy()
        picker.restart().resume()
        picker.get().findViewById<View>(R.id.uncle1).performClick()
        val played2 = AppRule.open(picker.get(), StartActivity::class.java)
        val board2 = played2.get()
        assertEquals(0, board2.type)

        // leaving the game leaves the room; the host hears it, and the board and the picker, once gone, hear no more of the bus
        board2.findViewById<View>(R.id.back).performClick()
        assertTrue(board2.isFinishing && picker.get().isFinishing)
        played2.pause().stop().destroy()
        picker.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(board2) || EventBus.getDefault().isRegistered(picker.get()))
        waitFor { host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }
}
