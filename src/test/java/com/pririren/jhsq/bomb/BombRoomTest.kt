package com.pririren.jhsq.bomb

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.AddRoomDialog
import com.pririren.jhsq.flash.CreatRoomActivity
import com.pririren.jhsq.flash.FlashActivity
import com.pririren.jhsq.flash.StartActivity
import okhttp3.FormBody
import okhttp3.Request
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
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
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Another member of the room on their own device: the stand-in's HTTP paths and a plain WebSocket. */
internal class Device(phone: String) {
    val token = server.addUser(phone)
    val id: String = JSON.parseObject(server.userJson(token)).getString("user_id")
    val got = CopyOnWriteArrayList<JSONObject>()
    val ws = object : WebSocketClient(URI(server.wsUri)) {
        override fun onOpen(h: ServerHandshake?) {}
        override fun onMessage(m: String) { got.add(JSON.parseObject(m)) }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(e: Exception?) {}
    }

    init {
        ws.connectBlocking()
        ws.send("{\"token\":\"$token\",\"type\":\"init\"}")
        waitFor { got.any { it.getString("type") == "init" } }
    }

    fun post(path: String, vararg form: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().add("token", token)
        form.forEach { body.add(it.first, it.second) }
        val reply = HttpUtils.client.newCall(Request.Builder().url(server.httpBase + path).post(body.build()).build()).execute()
        return JSON.parseObject(reply.body()!!.string())
    }

    /** The message of the [n]th socket message of [type], once it has come. */
    fun message(type: String, n: Int = 1): JSONObject {
        waitFor { got.count { it.getString("type") == type } >= n }
        return got.filter { it.getString("type") == type }[n - 1].getJSONObject("message")
    }

    fun last(type: String): JSONObject? = got.lastOrNull { it.getString("type") == type }?.getJSONObject("message")

    fun cuts() = got.filter { it.getString("type") == "cut" }.map { it.getJSONObject("message") }
}

/** Home, rooms, the game's tile (Minesweeper's beside the list): that game's room screen. */
private fun roomScreen(ident: String): StartActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(R.id.ks).performClick()
    val flash = AppRule.follow(main, FlashActivity::class.java)
    while (shadowOf(main).nextStartedActivity != null) Unit
    waitFor { flash.game_list.isNotEmpty() }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val i = flash.adapter.list.indexOfFirst { it.game_identification == ident }
    (if (i >= flash.adapter.itemCount) flash.findViewById(R.id.saolei) else flash.findViewById<RecyclerView>(R.id.gamelist).findViewHolderForAdapterPosition(i)!!.itemView).performClick()
    return AppRule.follow(flash, StartActivity::class.java)
}

/** The lobby that [start] opens, once [other] has entered its room [no] after the app (so the app's socket hears it). */
private fun lobby(start: StartActivity, other: Device, no: (CreatRoomActivity) -> String): CreatRoomActivity {
    val lobby = AppRule.follow(start, CreatRoomActivity::class.java)
    waitFor { server.rooms[no(lobby)]?.members?.isNotEmpty() == true }
    other.post("api/RoomApi/joinRoom", "room_no" to no(lobby))
    waitFor { lobby.roomPersonAdapter.list.size == 2 }
    return lobby
}

/** The app joins [host]'s room [no] as the app does (home, rooms, the game's tile, "join a room"): the lobby, once it shows both. */
internal fun join(ident: String, no: String, host: Device): CreatRoomActivity {
    val start = roomScreen(ident)
    start.findViewById<View>(R.id.joninroom).performClick()
    val dialog = ShadowDialog.getLatestDialog() as AddRoomDialog
    dialog.findViewById<EditText>(R.id.roomcode).setText(no)
    dialog.findViewById<View>(R.id.join).performClick()
    return lobby(start, host) { no }
}

/** [host] makes a room of [ident], the app joins it (see [join]) and the host starts the game: the room number and the lobby. */
internal fun joinStarted(ident: String, host: Device): Pair<String, CreatRoomActivity> {
    val no = host.post("api/RoomApi/addRoom", "game_identification" to ident).getJSONObject("data").getString("room_no")
    val lobby = join(ident, no, host)
    host.post("api/Game/joinGame", "room_no" to no)
    return no to lobby
}

/** The app makes a room of [ident] as the app does ("create a room") and [guest] joins it: the lobby, once it shows both. */
internal fun create(ident: String, guest: Device): CreatRoomActivity {
    val start = roomScreen(ident)
    start.findViewById<View>(R.id.createroom).performClick()
    return lobby(start, guest) { it.roomno }
}

/** Bomb defusal in a room: the app as a guest, the host on another device (HTTP + its own WebSocket). */
@RunWith(RobolectricTestRunner::class)
class BombRoomTest {
    private lateinit var host: Device

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() = host.ws.closeBlocking()

    private val wires = listOf(R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6, R.id.line7, R.id.line8)
    private val whole = listOf(R.mipmap.bian_l, R.mipmap.bian_b, R.mipmap.bian_y, R.mipmap.bian_z, R.mipmap.bian_zh, R.mipmap.bian_q, R.mipmap.bian_lv, R.mipmap.bian_fz11)
    private val cut = listOf(R.mipmap.bian_l1, R.mipmap.bian_b1, R.mipmap.bian_y1, R.mipmap.bian_z1, R.mipmap.bian_zh1, R.mipmap.bian_q1, R.mipmap.bian_lv1, R.mipmap.bian_fz1)
    private fun wire(game: BombActivity, n: Int) = game.findViewById<ImageView>(wires[n - 1])
    private fun image(game: BombActivity, n: Int) = shadowOf(wire(game, n).drawable).createdFromResId

    @Test
    fun hostStartsTurnsAlternateBothSeeEachCutAndTheBlastAndLeavingQuitsTheRoom() {
        val token = AppRule.login("13800000931")
        val me = JSON.parseObject(server.userJson(token)).getString("user_id")
        host = Device("13800000941")
        val (no, lobby) = joinStarted("BombExpert", host)
        val game = AppRule.follow(lobby, BombActivity::class.java)

        // round 1: the host starts it; the guest learns the bomb and who moves first from the room's message
        var bomb = host.post("api/BombExpert/gameStart", "room_no" to no).getJSONObject("data").getIntValue("bomb_wireway_no")
        waitFor { game.bomb == bomb && game.nextuid == host.id }
        val (s1, s2) = (1..8).filter { it != bomb }
        wire(game, s1).performClick()
        assertEquals("下一位", ShadowToast.getTextOfLatestToast())
        assertEquals(me, host.post("api/BombExpert/cut", "room_no" to no, "cut_wireway_no" to "$s1").getJSONObject("data").getString("user_id"))
        waitFor { game.nextuid == me && image(game, s1) == cut[s1 - 1] }
        wire(game, s2).performClick()
        assertEquals(s2.toString(), host.message("cut", 2).getString("cut_wireway_no"))
        waitFor { !wire(game, s2).isEnabled && game.nextuid == host.id }
        assertEquals("1", host.post("api/BombExpert/cut", "room_no" to no, "cut_wireway_no" to "$bomb").getJSONObject("data").getString("boom"))
        waitFor { image(game, bomb) == cut[bomb - 1] }

        // round 2, started by the host again: the guest's wires are whole and can be cut
        bomb = host.post("api/BombExpert/gameStart", "room_no" to no).getJSONObject("data").getIntValue("bomb_wireway_no")
        waitFor { game.bomb == bomb && game.nextuid == host.id }
        assertTrue(wire(game, s2).isEnabled)
        assertEquals(whole, (1..8).map { image(game, it) })
        host.post("api/BombExpert/cut", "room_no" to no, "cut_wireway_no" to "${(1..8).first { it != bomb }}")
        waitFor { game.nextuid == me }
        wire(game, bomb).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as BombDialog).isShowing)
        val blast = host.message("cut", 5)
        assertEquals(listOf("$bomb", "$bomb", "1"), listOf("cut_wireway_no", "bomb_wireway_no", "boom").map { blast.getString(it) })

        // leaving the game leaves the room; the host hears it
        game.findViewById<View>(R.id.back).performClick()
        assertTrue(game.isFinishing)
        waitFor { host.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(host.id), server.rooms[no]!!.members.map { it.userId })
    }
}
