// The start command (README): starts the stand-ins of the game server and of WeChat's sign-in API, launches the
// launcher Activity under Robolectric, lets the splash finish, follows the app to the screen it reaches and saves a
// PNG of it.
// Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=NATIVE
// (Robolectric's native graphics exist for x86_64 Linux; elsewhere leave the last flag out: legacy graphics
// then lay the screen out but draw no pixels.)
package com.pririren.jhsq.stub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.guide.GuideActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = GameServer().start()
        Config.HJSQ = server.httpBase
        Config.HOST = server.wsUri
        val wechat = WeChatApi().start()
        Config.WXAPI = wechat.base
        var screen: Activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val end = System.nanoTime() + 10_000_000_000L
        while (System.nanoTime() < end) {
            val next = shadowOf(screen).nextStartedActivity
            if (next != null) {
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                screen = Robolectric.buildActivity(type, next).setup().get()
                break
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${screen.javaClass.simpleName} reached; screen saved to $png")
        server.stop()
        wechat.stop()
    }
}
