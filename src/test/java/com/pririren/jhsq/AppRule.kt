package com.pririren.jhsq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.stub.GameServer
import com.pririren.jhsq.stub.WeChatApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

/** Test helpers: one stand-in game server and WeChat API for all tests, the app pointed at them, and waits on the main looper. */
object AppRule {
    val server: GameServer by lazy { GameServer().start() }
    val wechat: WeChatApi by lazy { WeChatApi().start() }

    /**
     * Points the app at the stand-ins, clears the stored user, lets every raw sound play and gives the test a new
     * EventBus, as a started app has (screens of earlier tests that were never destroyed stay on the old one).
     */
    fun setUp() {
        Config.HJSQ = server.httpBase
        Config.HOST = server.wsUri
        Config.WXAPI = wechat.base
        Config.editor.clear().commit()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        for (field in R.raw::class.java.fields) {
            val uri = Uri.parse("android.resource://com.pririren.jhsq/" + field.getInt(null))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo())
        }
    }

    /** Stores a user of the stand-in as logged in (token and user, as login does); returns the token. */
    fun login(phone: String = "13800000001", vip: Boolean = false): String {
        val token = server.addUser(phone)
        setVip(token, vip)
        Config.editor.putString("token", token).putString("user", server.userJson(token)).commit()
        return token
    }

    /** Makes the stand-in's user of [token] a VIP or not. Only tests do this: the stand-in makes nobody VIP by itself. */
    fun setVip(token: String, vip: Boolean) = synchronized(server.lock) { server.users.getValue(token).vip = vip }

    /** A server of its own that answers every request with [json] (a reply the stand-in never gives); its base address. */
    fun answering(json: String): String = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex -> json.toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { o -> o.write(it) } } }
        start()
    }.let { "http://127.0.0.1:${it.address.port}/" }

    /** Keeps each request the app sends to WeChat from now on (it still goes on to the SDK, which finds no WeChat here). */
    fun weChatRequests(): MutableList<BaseReq> {
        val sent = mutableListOf<BaseReq>()
        val real = Application.iwxapi
        Application.iwxapi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent += args[0] as BaseReq
            m.invoke(real, *(args ?: arrayOf()))
        } as IWXAPI
        return sent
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
