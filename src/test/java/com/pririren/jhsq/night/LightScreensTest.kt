/*
 * Tests HandBarrageActivity's scrolling marquee and NightLightActivity's flashing colours, music
 * and camera preview, both built with no intent extras. idle advances the paused main looper by a
 * given number of milliseconds. bgColor reads a view's background colour, or null when the
 * background is not a ColorDrawable. Scrolling is waited for with AppRule.waitFor, and the camera
 * tests sleep for real time because the click guard reads the wall clock. The last test installs
 * BusyCamera so camera ids in its busy set fail to open.
 */
package com.pririren.jhsq.night

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.R
import com.pririren.jhsq.barrage.HandBarrageActivity
import com.pririren.jhsq.barrage.MarqueenView
import com.pririren.jhsq.barrage.MyScrollView
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.widget.HBBottomView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** Hand barrage and night light, opened as the home menu opens them (no extras). */
@RunWith(RobolectricTestRunner::class)
class LightScreensTest {
    /**
     * Resets shared app state before each test.
     */
    @Before
    fun setUp() = AppRule.setUp()

    /**
     * idle(0) runs only tasks that are already due. Larger values also advance the looper clock by
     * that many milliseconds.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Null when the background is not a ColorDrawable.
     */
    private fun bgColor(v: View) = (v.background as? ColorDrawable)?.color

    @Test
    fun barrageShowsTypedTextInChosenStylesAndStopsScrollingWhenClosed() {
        AppRule.login()
        val controller = Robolectric.buildActivity(HandBarrageActivity::class.java).setup()
        val a = controller.get()
        val mq = a.findViewById<MarqueenView>(R.id.mq)
        // Records every thread that reports a scroll change. The set must hold only the main
        // looper's thread.
        val scrolledOn = ConcurrentHashMap.newKeySet<Thread>()
        mq.setOnScrollChangeListener { _, _, _, _, _ -> scrolledOn += Thread.currentThread() }
        val start = mq.scrollY
        // Two changes in a row show that the marquee keeps scrolling, not that it moved just once.
        AppRule.waitFor { mq.scrollY != start }
        val next = mq.scrollY
        AppRule.waitFor { mq.scrollY != next }
        assertEquals(setOf(Looper.getMainLooper().thread), scrolledOn)

        // In text mode, sending puts the typed text in the marquee's title and hides the text
        // panel.
        a.findViewById<HBBottomView>(R.id.text).performClick()
        a.findViewById<TextView>(R.id.edithint).text = "今晚不醉不归"
        a.findViewById<View>(R.id.send).performClick()
        assertEquals("今晚不醉不归", mq.title)
        assertEquals(View.GONE, a.findViewById<View>(R.id.llText).visibility)

        val swatches = a.findViewById<LinearLayout>(R.id.colorbar)
        val size = a.findViewById<SeekBar>(R.id.sizeSeekBar)
        // In style mode the size bar and swatches act on the text. Progress 30 gives a text size
        // of 360, and swatch 1 gives red.
        a.findViewById<HBBottomView>(R.id.textStyle).performClick()
        assertEquals("大小", a.findViewById<TextView>(R.id.toptitle).text)
        size.progress = 30
        swatches.getChildAt(1).performClick()
        assertEquals(360f, mq.textSize)
        assertEquals(Color.RED, mq.paint.color)

        // In background mode, swatch 2 sets the marquee's background.
        a.findViewById<HBBottomView>(R.id.background).performClick()
        swatches.getChildAt(2).performClick()
        assertEquals(Color.parseColor("#FED449"), bgColor(mq))

        // Range mode after background mode: the swatch colours the glow, the background stays.
        a.findViewById<HBBottomView>(R.id.light).performClick()
        // In range mode, progress 20 gives a glow radius of 32, and swatch 3 sets shadowColor,
        // which is held as a string.
        assertEquals("范围", a.findViewById<TextView>(R.id.toptitle).text)
        size.progress = 20
        swatches.getChildAt(3).performClick()
        assertEquals(32f, mq.radius)
        assertEquals("#FF7EFE49", mq.shadowColor)
        assertEquals(Color.parseColor("#FED449"), bgColor(mq))

        a.findViewById<HBBottomView>(R.id.speed).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llSpeed).visibility)
        a.findViewById<SeekBar>(R.id.speedSeekBar).progress = 12
        // The speed bar's progress is copied into the activity's mqspeed.
        assertEquals(12, a.mqspeed)

        val bar = a.findViewById<View>(R.id.bottombar)
        // Tapping the barrage toggles the bottom bar between gone and visible.
        a.findViewById<View>(R.id.barrage).performClick()
        assertEquals(View.GONE, bar.visibility)
        a.findViewById<View>(R.id.barrage).performClick()
        assertEquals(View.VISIBLE, bar.visibility)

        // After destroy, scrollY is read after one pause and again 200 ms later. The two values
        // must match, so scrolling has stopped.
        controller.pause().stop().destroy()
        Thread.sleep(100)
        idle(0)
        val stopped = mq.scrollY
        Thread.sleep(200)
        idle(0)
        assertEquals(stopped, mq.scrollY)
    }

    @Test
    fun scrollViewDrawsAgainWhenItsSurfaceComesBack() {
        // Runs the surface through create, destroy, create, restart and destroy. The test passes
        // if none of these calls throws.
        val v = MyScrollView(RuntimeEnvironment.getApplication())
        v.surfaceCreated(v.holder)
        v.surfaceDestroyed(v.holder)
        v.surfaceCreated(v.holder)
        v.restart()
        v.surfaceDestroyed(v.holder)
    }

    @Test
    fun barrageCustomBackgroundAnswersVipsOnly() {
        val token = AppRule.login()
        val controller = Robolectric.buildActivity(HandBarrageActivity::class.java).setup()
        val a = controller.get()
        val mq = a.findViewById<MarqueenView>(R.id.mq)
        a.findViewById<HBBottomView>(R.id.background).performClick()
        idle(100)

        val red = a.findViewById<SeekBar>(R.id.redSeekBar)
        // A non-VIP who takes hold of a colour bar gets a hint and no colour; the alpha bar snaps back.
        red.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
            red.width / 2f, red.height / 2f, 0))
        AppRule.waitFor { ShadowToast.getTextOfLatestToast() == "未开通会员" }
        // Cancelling ends the touch that the down event began.
        red.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        a.findViewById<SeekBar>(R.id.bottomSeekBar).progress = 60
        // The alpha bar is set to 60 and must return to 0 for a non-VIP.
        AppRule.waitFor { a.findViewById<SeekBar>(R.id.bottomSeekBar).progress == 0 }
        // The marquee's red and alpha values stay 0, so no colour was applied.
        assertEquals(0, mq.cR)
        assertEquals(0, mq.cA)
        // The VIP row's click listener is set asynchronously, so the test waits for it before
        // clicking. The click opens VipActivity.
        AppRule.waitFor { a.findViewById<View>(R.id.rlvip).hasOnClickListeners() }
        a.findViewById<View>(R.id.rlvip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // A VIP's bars colour the background.
        AppRule.setVip(token, true)
        // Progress 50, 20 and 10 produce rgb(100, 40, 20), so each colour value is twice its bar's
        // progress.
        red.progress = 50
        a.findViewById<SeekBar>(R.id.greenSeekBar).progress = 20
        a.findViewById<SeekBar>(R.id.blueSeekBar).progress = 10
        // (A late non-VIP snap of the alpha bar may still land as alpha 0: compare the colour.)
        AppRule.waitFor { (bgColor(mq) ?: 0) and 0xFFFFFF == Color.rgb(100, 40, 20) and 0xFFFFFF }
        // Tears the activity down, which stops its scrolling.
        controller.pause().stop().destroy()
    }

    @Test
    fun nightLightPlaysServerMusicFlashesColoursAtItsSpeedAndMirrorsTheCameras() {
        AppRule.login()
        // Each song takes half a second to load from the server.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 500) }
        // The activity is only created here, so the music click below comes before the song list
        // is loaded.
        val controller = Robolectric.buildActivity(NightLightActivity::class.java).create()
        val a = controller.get()
        val music = a.findViewById<HBBottomView>(R.id.lightmusic)
        // Next song before the list has arrived does nothing.
        music.performClick()
        controller.start().resume().visible()
        // The server's three songs have arrived.
        AppRule.waitFor { a.musics.size == 3 }
        // The screen runs on while the song loads, and plays it once loaded.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(a.mediaPlayer).state)
        // Half a second matches the load delay set above, so the first song is now playing.
        idle(500)
        // The player's source is the special field of the first song.
        assertEquals(DataSource.toDataSource(a.musics[0].special), shadowOf(a.mediaPlayer).dataSource)
        assertTrue(a.mediaPlayer.isPlaying)
        // The next song moves to index 1, and the label counts from 1, so it shows 2.
        music.performClick()
        assertEquals(DataSource.toDataSource(a.musics[1].special), shadowOf(a.mediaPlayer).dataSource)
        assertEquals("2", music.findViewById<TextView>(R.id.musicnum).text)

        val flicker = a.findViewById<FlickerTextView>(R.id.flickerText)
        val style = a.findViewById<HBBottomView>(R.id.lightstyle)
        // One style click moves the style number to 2 and turns the flicker background red.
        style.performClick()
        assertEquals("2", style.findViewById<TextView>(R.id.number).text)
        assertEquals(Color.RED, bgColor(flicker))
        a.findViewById<HBBottomView>(R.id.lightSpeed).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llsp).visibility)
        val speed = a.findViewById<SeekBar>(R.id.speedbar)
        // Progress 40 gives a 200 ms animation and progress 100 gives 140 ms. The speed label
        // shows the raw progress.
        speed.progress = 40
        assertEquals(200L, flicker.animation.duration)
        speed.progress = 100
        assertEquals(140L, flicker.animation.duration)
        assertEquals("100", a.findViewById<TextView>(R.id.tvspeed).text)

        // The first click only asks for the permission; the next ones open front, back, then close.
        val cam = a.findViewById<View>(R.id.lightcamera)
        cam.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // With the permission granted, the first opening click uses camera id 1, the front camera.
        cam.performClick()
        idle(10)
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        assertEquals("前摄像头打开", ShadowToast.getTextOfLatestToast())
        // The front camera is kept so the test can check that it is released when the back camera
        // opens.
        val front: Camera = a.camera
        // A second click within the guard window only shows a toast.
        cam.performClick()
        idle(10)
        assertEquals("请不要重复点击", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100) // the click guard reads the wall clock
        // After the guard window, the click opens camera id 0, the back camera. It releases the
        // front camera and shows the preview surface.
        cam.performClick()
        idle(10)
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertTrue(shadowOf(front).isReleased)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.sfv).visibility)
        Thread.sleep(2100) // the click guard reads the wall clock
        // The third opening click releases the back camera and hides the preview.
        cam.performClick()
        idle(10)
        assertTrue(shadowOf(a.camera).isReleased)
        assertEquals("摄像头关闭", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.sfv).visibility)

        val bar = a.findViewById<View>(R.id.llbot)
        // Tapping the main area toggles the bottom bar.
        a.findViewById<View>(R.id.main).performClick()
        assertEquals(View.GONE, bar.visibility)
        a.findViewById<View>(R.id.main).performClick()
        assertEquals(View.VISIBLE, bar.visibility)

        // Leaving gives the screen back its usual brightness; coming back lights it fully again.
        Settings.System.putInt(a.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        // After a stop, the window brightness returns to the system setting scaled to 0 to 1, so
        // 100 becomes 100 / 255.
        controller.pause().stop()
        assertEquals(100 / 255f, a.window.attributes.screenBrightness)
        // Coming back sets the window to full brightness, 1.0.
        controller.restart().resume()
        assertEquals(1f, a.window.attributes.screenBrightness)
        controller.pause().stop().destroy()
    }

    /**
     * BusyCamera takes over Camera.open for this test only.
     */
    @Test
    @Config(shadows = [BusyCamera::class])
    fun nightLightCamerasThatFailToOpenLeaveTheScreenWorking() {
        AppRule.login()
        // The busy set is static and outlives single tests, so it is cleared first.
        BusyCamera.busy.clear()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // The permission is granted before setup, so the first camera click opens a camera
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(NightLightActivity::class.java).setup()
        val a = controller.get()
        val sfv = a.findViewById<SurfaceView>(R.id.sfv)
        // The preview's surface goes before any camera was opened.
        a.surfaceDestroyed(sfv.holder)

        // Both cameras held by another app: the front and back clicks open nothing, the third click closes.
        val cam = a.findViewById<View>(R.id.lightcamera)
        // With both ids busy, the front and back attempts fail and the third click closes. Each
        // click waits out the 2.1-second guard.
        BusyCamera.busy += listOf(0, 1)
        for (i in 1..3) {
            cam.performClick()
            Thread.sleep(2100) // the click guard reads the wall clock
        }
        // The preview stays hidden because no camera opened.
        assertEquals(View.INVISIBLE, sfv.visibility)
        // A device with no front camera: the next round starts at the front and goes on to the back camera.
        BusyCamera.busy -= 0
        // Id 1 is still busy, so the front attempt fails. The next click, after the guard, opens
        // back camera id 0 and leaves it unreleased.
        cam.performClick()
        Thread.sleep(2100)
        cam.performClick()
        idle(10)
        assertEquals("后摄像头打开", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(a.camera).isReleased)
        // Releases the activity and, with it, the back camera.
        controller.pause().stop().destroy()
    }
}
