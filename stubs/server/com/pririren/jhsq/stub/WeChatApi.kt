// A plain stand-in for WeChat's sign-in API (WeChat's own service cannot be reached here): sns/oauth2/access_token
// and sns/userinfo over HTTP on 127.0.0.1, answering from its own in-memory state with the fields the app reads.
package com.pririren.jhsq.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class WeChatApi {
    private class WxUser(val openid: String, val nickname: String, val headimgurl: String)

    private val lock = Any()
    private val gson = Gson()
    private val usersByName = HashMap<String, WxUser>()
    private val codes = HashMap<String, WxUser>()        // auth code -> the user who granted it
    private val tokens = HashMap<String, WxUser>()       // access_token -> user
    private var http: HttpServer? = null

    /** The API's base address, ending in "/". */
    val base: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(): WeChatApi {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        return this
    }

    fun stop() = http?.stop(0)

    /** What WeChat does when its user [nickname] grants the app's sign-in: a new auth code for that user. */
    fun authorize(nickname: String, headimgurl: String = ""): String = synchronized(lock) {
        val user = usersByName.getOrPut(nickname) { WxUser(id(), nickname, headimgurl) }
        id().also { codes[it] = user }
    }

    private fun id() = UUID.randomUUID().toString().replace("-", "")

    private fun handle(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val reply: Map<String, Any> = synchronized(lock) {
            when (ex.requestURI.path) {
                "/sns/oauth2/access_token" -> codes[q["code"] ?: ""]?.let { user ->
                    val token = id()
                    tokens[token] = user
                    mapOf("access_token" to token, "openid" to user.openid)
                } ?: error(40029, "invalid code")
                "/sns/userinfo" -> tokens[q["access_token"] ?: ""]?.takeIf { it.openid == q["openid"] }?.let {
                    mapOf("openid" to it.openid, "nickname" to it.nickname, "headimgurl" to it.headimgurl)
                } ?: error(40001, "invalid credential, access_token is invalid or not latest")
                else -> error(-1, "no such path")
            }
        }
        val body = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun error(code: Int, message: String) = mapOf("errcode" to code, "errmsg" to message)
}
