package com.pririren.jhsq.shisan

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.flash.CreatRoomActivity
import com.pririren.jhsq.flash.FlashActivity
import com.pririren.jhsq.flash.StartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A 13-card draw between the app (a guest) and the host on its own device, in one room. */
@RunWith(RobolectricTestRunner::class)
class ShiSanRoomTest {
    private lateinit var host: Device

    @Before
    fun setUp() = AppRule.setUp()   // no storage permission: the drawn cards are kept in the app's own files

    @After
    fun tearDown() = host.ws.closeBlocking()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun draw(a: ShiSanActivity): String? {
        idle()
        ShadowToast.reset()
        a.findViewById<View>(R.id.startP).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun hostStartsOnlyTheDrawerDrawsBothSeeTheSameCardsAndLeavingTellsTheRoom() {
        val me = JSON.parseObject(server.userJson(AppRule.login("13800000902"))).getString("user_id")
        host = Device("13800000912")
        val no = host.post("api/RoomApi/addRoom", "game_identification" to "Jinling").getJSONObject("data").getString("room_no")
        host.post("api/RoomApi/joinRoom", "room_no" to no)
        // rooms, the 13-card tile, "join a room" with the number; the host starts
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        waitFor { flash.game_list.isNotEmpty() }
        idle(100)
        val tile = flash.adapter.list.indexOfFirst { it.game_identification == "Jinling" }
        flash.findViewById<RecyclerView>(R.id.gamelist).findViewHolderForAdapterPosition(tile)!!.itemView.performClick()
        val startScreen = AppRule.follow(flash, StartActivity::class.java)
        startScreen.findViewById<View>(R.id.joninroom).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.roomcode).setText(no)
        dialog.findViewById<View>(R.id.join).performClick()
        val lobby = AppRule.follow(startScreen, CreatRoomActivity::class.java)
        // the join's HTTP and the socket's init race: once both are in, the host's lobby re-enters and all hear the list
        waitFor { server.online(me) && server.rooms[no]!!.member(me) != null }
        host.post("api/RoomApi/joinRoom", "room_no" to no)
        waitFor { lobby.roomPersonAdapter.list.size == 2 }
        host.post("api/Game/joinGame", "room_no" to no)
        val a = AppRule.follow(lobby, ShiSanActivity::class.java)
        assertEquals("游戏开始", host.post("index.php/api/Jinling/gameStart", "room_no" to no).getString("info"))
        // the guest learns that the host draws first, and may not draw meanwhile
        waitFor { a.nextuid == host.id }
        assertEquals("不能操作，请稍等", draw(a))
        assertEquals(host.id, server.rooms[no]!!.turn)

        // the host draws the third card (hearts 3): the guest sees it, its meaning and the count, and is on turn
        val deck = a.paibgs1.toList()
        host.post("index.php/api/Jinling/cut", "room_no" to no, "poker_number" to "3")
        waitFor { idle(100); a.psize == 51 }
        assertEquals(deck[2], a.xiaoPaiAdapter.list.last())
        assertTrue(a.shiSanDialog.isShowing)
        assertEquals(ShiSanActivity.pokerlist[2], a.shiSanDialog.findViewById<TextView>(R.id.hint1).text.toString())
        assertEquals("剩余扑克数量：51张", a.findViewById<TextView>(R.id.hint).text.toString())
        assertEquals(me, a.nextuid)

        // the guest draws: the host is told which card, the guest sees the same one, the host is on turn
        val left = a.paibgs1.toList()
        draw(a)
        waitFor { host.cuts().size == 2 }
        assertEquals(me, host.cuts().last().getString("user_id"))
        val n = host.cuts().last().getString("poker_number").toInt()
        waitFor { idle(100); a.psize == 50 }
        assertEquals(left[n - 1], a.xiaoPaiAdapter.list.last())
        assertEquals(host.id, a.nextuid)

        // leaving ends the game for the guest; the room hears it
        a.findViewById<View>(R.id.back).performClick()
        waitFor { a.isFinishing && host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }
}
