package com.pririren.jhsq.zhuanpan

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.bomb.joinStarted
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.stub.userOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The wheel in a room: the app as a guest, the host on another device (HTTP + its own WebSocket). */
@RunWith(RobolectricTestRunner::class)
class ZhuanPanRoomTest {
    private lateinit var host: Device

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() = host.ws.closeBlocking()

    /** Lets time pass until the wheel has turned (six rounds and more) to the sector of [degree], 30 degrees a sector, and start is back. */
    private fun stopsAt(game: ZhuanPanActivity, degree: Int) = waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val turned = game.findViewById<LuckPan>(R.id.lunpan).rotation
        game.findViewById<View>(R.id.start).isEnabled && turned >= 2160 && Math.round(turned) % 360 == degree / 30 * 30
    }

    @Test
    fun spinsTakeTurnsAndEveryWheelStopsWhereTheServerSaid() {
        val me = JSON.parseObject(server.userJson(AppRule.login("13800000962"))).getString("user_id")
        host = Device("13800000972")
        val (no, lobby) = joinStarted("Turntable", host)
        val game = AppRule.follow(lobby, ZhuanPanActivity::class.java)
        waitFor { game.titles.size == 12 }

        // the host spins: the guest's wheel turns to the same stop
        stopsAt(game, host.post("index.php/api/Turntable/gameStart", "room_no" to no).getJSONObject("data").getIntValue("degree"))

        // now the guest's turn: its spin reaches the host too, with the turn passed back
        game.findViewById<View>(R.id.start).performClick()
        // the reply (start off) comes long before a 4 s turn ends; here the turn may end at once, so the reply is in first
        while (HttpUtils.client.dispatcher().runningCallsCount() > 0) Thread.sleep(10)
        val second = host.message("startgame", 2)
        assertEquals(host.id, second.getJSONObject("nextUserData").getString("user_id"))
        stopsAt(game, second.getIntValue("degree"))
        game.findViewById<View>(R.id.start).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "还没轮到你" }

        // a roster whose "message" comes as a JSON string rebuilds the row too
        val r = server.rooms[no]!!
        server.send(me, JSON.toJSONString(mapOf("type" to "quitRoom",
            "message" to JSON.toJSONString(mapOf("userlist" to listOf(server.userOf(r, r.member(host.id)!!)))))))
        waitFor { game.findViewById<ViewGroup>(R.id.usersbox).childCount == 1 }

        // leaving the game leaves the room; the host hears it
        game.findViewById<View>(R.id.back).performClick()
        assertTrue(game.isFinishing)
        waitFor { host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }
}
