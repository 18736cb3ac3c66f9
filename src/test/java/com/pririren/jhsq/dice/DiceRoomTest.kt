package com.pririren.jhsq.dice

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.flash.CreatRoomActivity
import com.pririren.jhsq.flash.FlashActivity
import com.pririren.jhsq.flash.StartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A dice round between the app and a second member on its own device, in one room. */
@RunWith(RobolectricTestRunner::class)
class DiceRoomTest {
    private lateinit var guest: Device

    @Before
    fun setUp() {
        AppRule.setUp()
        // as the home screen stores the server's daily free plays
        Config.editor.putString("freenum", server.dailyTimes.toString()).commit()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = guest.ws.closeBlocking()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun swipe(v: View, down: Boolean = false) {
        val t = SystemClock.uptimeMillis()
        for ((i, e) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, e, 50f, if (down) 100f + 250f * i else 600f - 250f * i, 0))
        idle()
    }

    /** The faces the screen shows. */
    private fun faces(a: DiceActivity) = a.type6.map { a.findViewById<ImageView>(it) }.filter { it.visibility == View.VISIBLE }
        .map { shadowOf(it.drawable).createdFromResId }

    private fun shown(a: DiceActivity, numbers: List<Int>) = numbers.map { a.gzs[it - 1] }

    private fun start(a: DiceActivity): String? {
        idle()
        ShadowToast.reset()
        a.findViewById<View>(R.id.start).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun hostStartsOnlyTheMoverActsBothSeeTheSameDiceAndLeavingTellsTheRoom() {
        val me = JSON.parseObject(server.userJson(AppRule.login("13800000901"))).getString("user_id")
        guest = Device("13800000911")
        // rooms, the dice shortcut, "create a room", the guest joins, the host starts
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        waitFor { flash.game_list.isNotEmpty() }
        flash.findViewById<View>(R.id.gz).performClick()
        val startScreen = AppRule.follow(flash, StartActivity::class.java)
        startScreen.findViewById<View>(R.id.createroom).performClick()
        val lobby = AppRule.follow(startScreen, CreatRoomActivity::class.java)
        waitFor { lobby.roomPersonAdapter.list.isNotEmpty() }
        guest.post("api/RoomApi/joinRoom", "room_no" to lobby.roomno)
        waitFor { lobby.roomPersonAdapter.list.size == 2 && lobby.isManager }
        lobby.findViewById<View>(R.id.start).performClick()
        val a = AppRule.follow(lobby, DiceActivity::class.java)

        // the host's screen asked for the round: both learn that the host moves first
        waitFor { guest.last("startgame") != null && a.nextuid == me }
        assertEquals(me, guest.last("startgame")!!.getJSONObject("nextUserData").getString("user_id"))
        assertEquals("还没轮到你", guest.post("index.php/api/DiceMode/shakeDice", "room_no" to a.roomno).getString("info"))

        // the host shakes and opens; both see the same faces, then it is the guest's turn
        assertEquals(null, start(a))
        waitFor { guest.last("shakeDice") != null }
        idle(1000)
        swipe(a.findViewById(R.id.openbox))
        waitFor { guest.last("openDice") != null && a.isUp }
        val opened = guest.last("openDice")!!
        assertEquals(guest.id, opened.getString("user_id"))
        assertEquals(shown(a, opened.getJSONArray("numbers").toJavaList(Int::class.java)), faces(a))
        assertEquals(guest.id, a.nextuid)
        // not the host's turn now: told to wait, nothing sent
        assertEquals("不能操作，请稍等", start(a))
        // a swipe down covers the dice on this screen, as the close button does (it opened them before)
        swipe(a.findViewById(R.id.closebox), down = true)
        assertEquals(View.GONE, a.findViewById<View>(R.id.gzbox).visibility)

        // the guest starts the next round with fewer dice, shakes and opens; the host sees it (none of the
        // earlier round's five dice left over) and may not shake meanwhile
        guest.post("index.php/api/DiceMode/gameStart", "room_no" to a.roomno, "num" to "2")
        waitFor { idle(); a.findViewById<TextView>(R.id.starthint).text == "摇一摇" }
        assertEquals("不能操作，请稍等", start(a))
        guest.post("index.php/api/DiceMode/shakeDice", "room_no" to a.roomno)
        guest.post("index.php/api/DiceMode/openDice", "room_no" to a.roomno)
        waitFor { idle(1000); a.isUp }
        assertEquals(shown(a, server.rooms[a.roomno]!!.dice), faces(a))
        assertEquals(me, a.nextuid)

        // leaving ends the game for the host; the room hears it
        a.findViewById<View>(R.id.back).performClick()
        waitFor { a.isFinishing && guest.last("quitRoom")?.getString("user_id") == me }
        assertEquals(listOf(guest.id), server.rooms[a.roomno]!!.members.map { it.userId })
    }
}
