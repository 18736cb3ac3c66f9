package com.pririren.jhsq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.stub.GameServer
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Test helpers: one stand-in server for all tests, the app pointed at it, and waits on the main looper. */
object AppRule {
    val server: GameServer by lazy { GameServer().start() }

    /** Points the app at the stand-in, clears the stored user and lets every raw sound play. */
    fun setUp() {
        Config.HJSQ = server.httpBase
        Config.HOST = server.wsUri
        Config.editor.clear().commit()
        val app = RuntimeEnvironment.getApplication()
        for (field in R.raw::class.java.fields) {
            val uri = Uri.parse("android.resource://com.pririren.jhsq/" + field.getInt(null))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo())
        }
    }

    /** Stores a user of the stand-in as logged in (token and user, as login does); returns the token. */
    fun login(phone: String = "13800000001", vip: Boolean = false): String {
        val token = server.addUser(phone, vip)
        Config.editor.putString("token", token).putString("user", server.userJson(token)).commit()
        return token
    }

    /** Runs the main looper until [done] holds (HTTP replies arrive on other threads), for at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits for [from] to start an Activity and starts it in turn. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T = open(from, type).get()

    /** As [follow], for a test that drives the started Activity's life further (stop, restart, destroy). */
    fun <T : Activity> open(from: Activity, type: Class<T>): ActivityController<T> {
        var next: Intent? = null
        waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        assertNotNull(next)
        check(next!!.component!!.className == type.name) { "started ${next!!.component}" }
        return Robolectric.buildActivity(type, next).setup()
    }
}
