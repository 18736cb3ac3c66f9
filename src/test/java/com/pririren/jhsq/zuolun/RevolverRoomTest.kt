package com.pririren.jhsq.zuolun

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.bomb.create
import com.pririren.jhsq.punish.PunishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The revolver in a room: the app as the host, the guest on another device (HTTP + its own WebSocket). */
@RunWith(RobolectricTestRunner::class)
class RevolverRoomTest {
    private lateinit var guest: Device

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() = guest.ws.closeBlocking()

    @Test
    fun hostLoadsAndStartsShotsAlternateEveryoneSeesTheHitAndTheNextRoundOpensAgain() {
        AppRule.login("13800000963")
        guest = Device("13800000973")
        val lobby = create("Revolver", guest)
        val no = lobby.roomno
        lobby.findViewById<View>(R.id.start).performClick()
        val start = AppRule.open(lobby, StartActivity::class.java)

        // one bullet is loaded on entry (the guest hears it); the host starts: every member's fire screen has the chamber
        assertEquals("1", guest.message("loadbullet").getString("bulletnum"))
        start.get().findViewById<View>(R.id.start).performClick()
        val fire = AppRule.follow(start.get(), FireActivity::class.java)
        start.pause().stop()
        val chambers = guest.message("startgame").getJSONArray("numbers").map { it as Int }
        assertEquals(chambers, fire.numbers)
        assertEquals("x1", fire.findViewById<TextView>(R.id.kznum).text.toString())

        // the host shoots first, then turns alternate (out of turn the host is told to wait) until a loaded chamber fires
        for (shot in 1..chambers.minOrNull()!!) {
            if (shot % 2 == 1) fire.findViewById<View>(R.id.fireopen).performClick()
            else guest.post("index.php/api/Revolver/shoot", "room_no" to no)
            assertEquals(if (shot in chambers) "1" else "0", guest.message("shoot", shot).getString("hit"))
            waitFor { fire.bulletIndex == shot }
            // each shot's sound plays out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            if (shot % 2 == 1 && shot !in chambers) {
                fire.findViewById<View>(R.id.fireopen).performClick()
                assertEquals("下一位", ShadowToast.getTextOfLatestToast())
            }
        }
        assertFalse(fire.findViewById<View>(R.id.fireopen).isEnabled)
        val bullet = fire.findViewById<LinearLayout>(R.id.yzdbox).getChildAt(0) as ImageView
        assertEquals(R.mipmap.icon_zidan_hb, shadowOf(bullet.drawable).createdFromResId)
        val punish = AppRule.follow(fire, PunishActivity::class.java)

        // again: back on the start screen, which hears the next load (three bullets) and start
        punish.findViewById<View>(R.id.again).performClick()
        assertTrue(fire.isFinishing)
        start.restart().resume()
        start.get().findViewById<View>(R.id.zd3).performClick()
        waitFor { start.get().zdnum == "3" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.mipmap.zlsq_no_3, shadowOf(start.get().findViewById<LinearLayout>(R.id.zdnumbox).background).createdFromResId)
        start.get().findViewById<View>(R.id.start).performClick()
        val fire2 = AppRule.follow(start.get(), FireActivity::class.java)
        assertEquals(guest.message("startgame", 2).getJSONArray("numbers").map { it as Int }, fire2.numbers)
        assertEquals("x3", fire2.findViewById<TextView>(R.id.kznum).text.toString())

        // leaving the game leaves the room; the guest hears it
        fire2.findViewById<View>(R.id.back).performClick()
        assertTrue(start.get().isFinishing)
        waitFor { guest.got.any { it.getString("type") == "quitRoom" } }
        assertEquals(listOf(guest.id), server.rooms[no]!!.members.map { it.userId })
    }
}
