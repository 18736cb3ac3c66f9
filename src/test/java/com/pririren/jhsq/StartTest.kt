/*
 * Drives the launch path under Robolectric. The splash screen is built and the main looper is
 * advanced four seconds. Each test then checks which screen the splash starts, given the stored
 * token and the server's answer.
 */
package com.pririren.jhsq

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.guide.GuideActivity
import com.pririren.jhsq.login.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = AppRule.setUp()

    private fun splash(): GuideActivity {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // This moves the main looper's clock four seconds forward, so delayed work posted there
        // runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return guide
    }

    @Test
    fun withoutTokenTheLauncherReachesLogin() {
        AppRule.follow(splash(), LoginActivity::class.java)
    }

    @Test
    fun withAcceptedTokenTheLauncherReachesHomeWithItsMenus() {
        // This stores the token and user of a VIP account; follow then requires MainActivity to be
        // the next screen started.
        AppRule.login(vip = true)
        val main = AppRule.follow(splash(), MainActivity::class.java)
        for (id in listOf(R.id.topSwiper, R.id.midSwiper, R.id.botMidSwiper)) {
            val pager = main.findViewById<ViewPager>(id)
            // Each pager must have pages in its adapter and child views already created.
            assertTrue(pager.adapter!!.count > 0 && pager.childCount > 0)
        }
    }

    @Test
    fun anUnexpectedVipCheckAnswerLeadsFromTheSplashToLogin() {
        Config.editor.putString("token", "a-token").commit()
        // The app is pointed at a server that answers status 2 to every request, so the splash
        // gets a reply it does not expect.
        Config.HJSQ = AppRule.answering("""{"status":"2","info":"系统繁忙"}""")
        AppRule.follow(splash(), LoginActivity::class.java)
    }
}
