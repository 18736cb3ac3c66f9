package com.pririren.jhsq.eyu

import android.view.View
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.bomb.joinStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Crocodile teeth in a room: the app as a guest, the host on another device (HTTP + its own WebSocket). */
@RunWith(RobolectricTestRunner::class)
class EyuRoomTest {
    private lateinit var host: Device

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() = host.ws.closeBlocking()

    private val teeth = listOf(R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight)
    private fun tooth(game: EyuActivity, n: Int) = game.findViewById<View>(teeth[n - 1])

    @Test
    fun hostStartsTurnsAlternateBothSeeTheBiteTheHostEndsItAndLeavingQuitsTheRoom() {
        val token = AppRule.login("13800000932")
        val me = JSON.parseObject(server.userJson(token)).getString("user_id")
        host = Device("13800000942")
        val (no, lobby) = joinStarted("CrocodileTooth", host)
        val game = AppRule.follow(lobby, EyuActivity::class.java)
        assertEquals(View.GONE, game.findViewById<View>(R.id.play).visibility)

        // the host starts; the guest learns the biting tooth and who moves first from the room's message
        val bite = host.post("api/CrocodileTooth/gameStart", "room_no" to no).getJSONObject("data").getIntValue("bomb_tooth_no")
        waitFor { EyuActivity.bombs == bite && game.nextuid == host.id }
        val safe = (1..8).first { it != bite }
        tooth(game, safe).performClick()
        assertEquals("下一位", ShadowToast.getTextOfLatestToast())
        host.post("api/CrocodileTooth/cut", "room_no" to no, "cut_tooth_no" to "$safe")
        waitFor { game.nextuid == me && tooth(game, safe).visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, tooth(game, bite).visibility)

        // the guest pulls the biting tooth: both hear the same bite
        tooth(game, bite).performClick()
        val cut = host.message("cut", 2)
        assertEquals(listOf("$bite", "$bite", "1"), listOf("cut_tooth_no", "bomb_tooth_no", "boom").map { cut.getString(it) })
        waitFor { game.findViewById<View>(R.id.rlpunish).visibility == View.VISIBLE }
        assertEquals(R.mipmap.eyu1, shadowOf(game.findViewById<View>(R.id.rltop).background).createdFromResId)
        assertTrue(teeth.all { game.findViewById<View>(it).visibility == View.INVISIBLE })
        assertEquals(View.GONE, game.findViewById<View>(R.id.end).visibility)

        // the host ends the round: the guest's board is cleared and it waits
        host.post("api/CrocodileTooth/gameOver", "room_no" to no)
        waitFor { game.findViewById<RelativeLayout>(R.id.rlpunish).visibility == View.INVISIBLE }
        assertEquals(View.GONE, game.findViewById<View>(R.id.play).visibility)

        // leaving the game leaves the room; the host hears it
        game.findViewById<View>(R.id.back).performClick()
        assertTrue(game.isFinishing)
        waitFor { host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }
}
