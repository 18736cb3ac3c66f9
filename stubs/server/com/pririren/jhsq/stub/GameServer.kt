// A plain stand-in for the app's game server (the real one cannot be had here): HTTP form paths and a WebSocket for
// rooms, bound to 127.0.0.1, all state in memory. Every reply is computed from that state.
package com.pririren.jhsq.stub

import com.alibaba.fastjson.JSON
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

internal class Reply(val code: Int, val type: String, val body: ByteArray)

class GameServer {
    internal val lock = Any()
    internal val rnd = Random()
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private var ws: Ws? = null

    internal val users = LinkedHashMap<String, Account>()          // token -> account
    private val smsCodes = HashMap<String, String>()                // phone -> code sent
    internal val orders = mutableListOf<Order>()
    internal val rooms = LinkedHashMap<String, Room>()              // room_no -> room
    internal val sockets = HashMap<WebSocket, String>()             // bound socket -> user_id
    /** The room games; a test may change their daily_times. */
    val games = Defaults.games.map { it.copy() }
    private var nextId = 10001
    internal var seq = 1

    /** Free plays of each single-player game a day; VIP price; service contacts. */
    var dailyTimes = 3
    var vipPrice = "30.00"
    val service = linkedMapOf("qq" to "800012345", "qq_2" to "800012346", "tel" to "400-000-0000",
        "weixin_kefu" to "jhsq_kefu", "weixin_mp_name" to "聚会神器", "weixin" to "jhsq_kefu")

    val httpBase: String get() = "http://127.0.0.1:${http!!.address.port}/"
    val wsUri: String get() = "ws://127.0.0.1:${ws!!.port}"

    fun start(): GameServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        pool = Executors.newFixedThreadPool(4)
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        val w = Ws()
        w.isReuseAddr = true
        w.start()
        check(w.started.await(10, TimeUnit.SECONDS)) { "WebSocket server did not start" }
        ws = w
        return this
    }

    fun stop() { ws?.stop(1000); http?.stop(0); pool?.shutdownNow() }

    // ---- seeding, for tests ----

    fun addUser(phone: String): String = synchronized(lock) {
        (users.values.firstOrNull { it.phone == phone } ?: newAccount(phone)).token
    }

    fun smsCodeOf(phone: String): String? = synchronized(lock) { smsCodes[phone] }

    /** The user as the app stores it in its "user" preference (UserBean JSON), or null for an unknown token. */
    fun userJson(token: String): String? = synchronized(lock) { users[token]?.let { gson.toJson(userBean(it)) } }

    // ---- plumbing ----

    internal fun byId(uid: String) = users.values.firstOrNull { it.id == uid }

    private fun newAccount(phone: String): Account {
        val id = (nextId++).toString()
        var code: String
        do { code = (100000 + rnd.nextInt(900000)).toString() } while (users.values.any { it.code == code })
        val a = Account(id, phone, UUID.randomUUID().toString().replace("-", ""), code)
        users[a.token] = a
        return a
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestBody.readBytes()
            val ctype = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val form = HashMap<String, String>()
            ex.requestURI.rawQuery?.let { parseForm(it, form) }
            val parts = if (ctype.startsWith("multipart/form-data")) multipart(raw, ctype) else emptyMap()
            if (parts.isEmpty()) parseForm(String(raw, Charsets.UTF_8), form)
            parts.forEach { (k, v) -> if (k != "picture") form[k] = String(v, Charsets.UTF_8) }
            synchronized(lock) { route(ex.requestURI.rawPath.trimStart('/'), form, parts) }
        } catch (e: Exception) {
            Reply(500, "text/plain", e.toString().toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, reply.body.size.toLong().let { if (it == 0L) -1 else it })
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun parseForm(s: String, into: MutableMap<String, String>) {
        for (p in s.split('&')) if (p.isNotEmpty())
            into[URLDecoder.decode(p.substringBefore('='), "UTF-8")] = URLDecoder.decode(p.substringAfter('=', ""), "UTF-8")
    }

    /** Splits a multipart/form-data body into its parts by name (bytes kept as sent). */
    private fun multipart(raw: ByteArray, ctype: String): Map<String, ByteArray> {
        val boundary = "--" + ctype.substringAfter("boundary=").trim('"', ' ')
        val text = String(raw, Charsets.ISO_8859_1)
        val out = HashMap<String, ByteArray>()
        for (part in text.split(boundary)) {
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            out[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return out
    }

    internal fun json(status: String, info: String, data: Any? = null): Reply {
        val m = mapOf("status" to status, "info" to info, "data" to data)   // Gson leaves a null data out
        return Reply(200, "application/json; charset=utf-8", gson.toJson(m).toByteArray())
    }

    internal fun ok(info: String, data: Any? = null) = json("1", info, data)
    internal fun fail(info: String, data: Any? = null) = json("0", info, data)
    private fun html(title: String, body: String) =
        Reply(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3>$body</body></html>".toByteArray())

    internal fun now(pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern).format(Date())

    // ---- HTTP paths ----

    private fun route(path: String, f: Map<String, String>, parts: Map<String, ByteArray>): Reply {
        val token = users[f["token"] ?: ""]
        roomRoute(path, f, token)?.let { return it }
        val none = Reply(404, "text/plain", "no such path: $path".toByteArray())
        when (path) {
            "api/PublicApi/smsCode" -> {
                val phone = f["mobile"] ?: ""
                if (!Regex("1\\d{10}").matches(phone)) return fail("手机号格式不正确")
                val code = (0 until 6).joinToString("") { rnd.nextInt(10).toString() }
                smsCodes[phone] = code
                return ok("验证码已发送", mapOf("sms_code_len" to code.length.toString()))
            }
            "api/PublicApi/login" -> {
                val phone = f["mobile"] ?: ""
                if (smsCodes[phone] == null || smsCodes[phone] != f["code"]) return fail("验证码错误")
                smsCodes.remove(phone)
                val old = users.values.firstOrNull { it.phone == phone }
                old?.touchLogin()
                val user = old ?: newAccount(phone).also { u ->
                    users.values.firstOrNull { it.code == f["user_no"] && it !== u }?.let { u.parentId = it.id; it.invites++ } }
                return ok("登录成功", userBean(user))
            }
            "api/PublicApi/thirdPartyLogin" -> {
                val openid = f["openid"] ?: ""
                if (openid.isEmpty()) return fail("缺少openid")
                val old = users.values.firstOrNull { it.openid == openid }
                old?.touchLogin()
                return ok("登录成功", userBean(old ?: newAccount("").apply {
                    this.openid = openid; nickname = f["nickname"]?.takeIf { it.isNotEmpty() } ?: nickname; headPicture = f["head_pic"] ?: "" }))
            }
            "index.php/api/userApi/getUserVip" -> {
                val v = if (token?.vip ?: return json("-1", "请先登录")) "1" else "0"
                return json(v, if (v == "1") "VIP会员" else "未开通VIP", mapOf("isvip" to v))
            }
            "api/IndexApi/indexCarousel" -> return ok("", (1..3).map {
                mapOf("title" to "活动$it", "content" to "${httpBase}static/banner$it.png", "type" to "1",
                    "item_id" to it.toString(), "link_url" to "${httpBase}activity/$it") })
            "api/UserCenterApi/vipPrice" -> return ok("", mapOf("vip_price" to vipPrice))
            "api/UserCenterApi/serviceUser" -> return ok("", service + ("weixin_mp" to "${httpBase}static/weixin_mp.png"))
            "api/NightLightApi/getOneMusic" -> return ok("", Defaults.music.mapIndexed { i, n ->
                mapOf("id" to (i + 1).toString(), "name" to n, "special" to "${httpBase}static/music${i + 1}.wav") })
            "api/ArticleApi/gameRules" -> return ok("", Defaults.rules[f["title"] ?: ""] ?: Defaults.rules[""])
            "api/PunishmentTypeApi/List" -> return ok("", Defaults.punishTypes.map {
                mapOf("punishment_type_id" to it.first, "name" to it.second, "brief" to it.third.first()) })
            "api/GamePunishmentApi/getOneGamePunishment" -> {
                val t = Defaults.punishTypes.firstOrNull { it.first == f["punishment_type_id"] } ?: return fail("惩罚类型不存在")
                return ok("", mapOf("title" to t.third[rnd.nextInt(t.third.size)], "punishment_type_id" to t.first))
            }
            "api/Turntable/getTurntableClassifyList" -> return ok("", (token?.wheel?.map { it.name } ?: Defaults.wheel).mapIndexed { i, n ->
                mapOf("id" to (i + 1).toString(), "name" to n, "is_show" to "1") })
            "api/GameConfig/gameList" -> return ok("", mapOf("list" to games.map { g ->
                val out = token != null && !token.vip && (token.playsToday()[g.id] ?: 0) >= g.dailyTimes
                mapOf("game_config_id" to g.id, "game_name" to g.name, "game_icon" to "${httpBase}static/game${g.id}.png",
                    "game_identification" to g.ident, "game_daily_times" to g.dailyTimes.toString(),
                    "sort" to g.sort.toString(), "game_times_is_out" to if (out) "1" else "0") }))
            "api/AboutApi/about" -> return html("用户协议", "<p>使用本应用即表示同意遵守本协议。</p>")
            "api/AboutApi/privacyProtocol" -> return html("隐私政策", "<p>本应用只保存登录所需的手机号和昵称。</p>")
        }
        val tail = path.substringAfterLast('/')
        if (path.startsWith("api/publicApi/share/user_id/"))
            return byId(tail)?.let { html("聚会神器", "<p>${it.nickname} 邀请你一起玩，邀请码：${it.code}</p>") } ?: none
        if (path.startsWith("activity/") && tail in listOf("1", "2", "3")) return html("活动$tail", "<p>活动$tail 详情</p>")
        if (path.startsWith("upload/head/")) return byId(tail.substringBefore('.'))?.avatar?.let { Reply(200, "image/jpeg", it) } ?: none
        if (path.startsWith("static/") && tail.endsWith(".png")) return Reply(200, "image/png", png(tail))
        if (path.startsWith("static/") && tail.endsWith(".wav")) return Reply(200, "audio/wav", wav(tail))
        if (path !in userPaths) return none
        val a = token ?: return fail("请先登录")
        when (path) {
            "api/userApi/getUserLoginTimes" ->
                return ok("", mapOf("UserLoginTimes" to a.loginDays.toString(), "UserInviteCount" to a.invites.toString()))
            "Api/UserApi/getUserCenterInfo" -> return ok("", userBean(a))
            "Api/UserApi/uploadHeadPicture" -> {
                a.avatar = parts["picture"]?.takeIf { it.isNotEmpty() } ?: return fail("请选择图片")
                a.headPicture = "${httpBase}upload/head/${a.id}.jpg?v=${seq++}"
                return ok("上传成功", mapOf("head_picture" to a.headPicture))
            }
            "api/UserCenterApi/singleGameDailyTimes" -> return ok("", mapOf("DailyTimes" to dailyTimes.toString()))
            "api/UserCenterApi/userRecharge" -> {
                val money = f["money"]?.toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO } ?: return fail("请输入正确的金额")
                val type = f["type"]?.takeIf { it == "1" || it == "2" } ?: return fail("请选择支付方式")
                val o = Order((orders.size + 1).toString(), now("yyyyMMddHHmmss") + (1000 + seq++), a.id,
                    money.setScale(2, RoundingMode.HALF_UP).toPlainString(), type, now())
                orders.add(o)
                return ok("下单成功", o.sn)
            }
            "api/UserCenterApi/userRechargeList" -> return ok("", orders.filter { it.userId == a.id }.reversed().map {
                mapOf("id" to it.id, "money" to it.money, "add_time" to it.addTime, "type" to it.type,
                    "order_sn" to it.sn, "remark" to if (it.paid) "已支付" else "未支付") })
            "api/Wxpay/payment" -> {
                val o = orders.firstOrNull { it.sn == f["order_sn"] && it.userId == a.id } ?: return fail("订单不存在")
                val m = sortedMapOf("appid" to "stand-in-appid", "noncestr" to UUID.randomUUID().toString().replace("-", "").take(16),
                    "package" to "Sign=WXPay", "partnerid" to "stand-in-partner", "prepayid" to "wx" + o.sn,
                    "timestamp" to (System.currentTimeMillis() / 1000).toString())
                // The sign is the upper-case MD5 of the sorted fields alone, joined as key=value
                // with &. WeChat Pay's own signing appends the merchant API key as &key=... to
                // that string before hashing, so a real client-side or server-side check against
                // WeChat's rule would not match this value.
                m["sign"] = md5(m.entries.joinToString("&") { "${it.key}=${it.value}" }).toUpperCase()
                return ok("", m)
            }
            "api/Payment/payment" -> {
                val o = orders.firstOrNull { it.sn == f["order_sn"] && it.userId == a.id } ?: return fail("订单不存在")
                val biz = gson.toJson(mapOf("out_trade_no" to o.sn, "total_amount" to o.money, "subject" to "充值"))
                val q = mapOf("app_id" to "stand-in-appid", "biz_content" to biz, "method" to "alipay.trade.app.pay", "timestamp" to now())
                    .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
                // The order string ends in an MD5 hex sign and carries no sign_type or charset
                // field. Alipay's own app-pay string is signed with RSA or RSA2, names that scheme
                // in sign_type, and carries the signature base64 encoded.
                return ok("", "$q&sign=${md5(q)}")
            }
            "api/CloseAccountApi/applyCloseAccount" -> {
                rooms.values.filter { it.member(a.id) != null }.forEach { leave(it, a.id, "quitRoom") }
                users.remove(a.token)
                sockets.entries.removeIf { it.value == a.id }
                return ok("账号已注销")
            }
            "index.php/api/Jinling/getPoker" -> return ok("", a.poker)
        }
        if (!a.vip) return fail("未开通VIP")
        val title = f["title"]?.trim().orEmpty().ifEmpty { return fail("请输入内容") }
        if (path == "index.php/api/Jinling/savePoker") {
            a.poker[num(f["index"], 0..12) ?: return fail("没有这张牌")] = title
            rooms.values.filter { it.member(a.id) != null }.forEach { push(it, gson.toJson(mapOf("type" to "savePoker", "message" to a.poker))) }
        } else (a.wheel.firstOrNull { it.id == f["id"] } ?: return fail("没有这一项")).name = title
        return ok("保存成功")
    }

    private val userPaths = setOf("api/userApi/getUserLoginTimes", "Api/UserApi/getUserCenterInfo", "Api/UserApi/uploadHeadPicture",
        "api/UserCenterApi/singleGameDailyTimes", "api/UserCenterApi/userRecharge", "api/UserCenterApi/userRechargeList",
        "api/Wxpay/payment", "api/Payment/payment", "api/CloseAccountApi/applyCloseAccount", "index.php/api/Jinling/getPoker",
        "index.php/api/Jinling/savePoker", "api/Turntable/saveTurntableClassify")

    private fun num(s: String?, range: IntRange) = s?.toIntOrNull()?.takeIf { it in range }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    internal fun userBean(a: Account): Map<String, String> = linkedMapOf("user_id" to a.id, "mobile" to a.phone,
        "user_no" to a.code, "parent_id" to a.parentId, "rank_id" to "1", "expiration_time" to "", "alipay_name" to "",
        "vip" to if (a.vip) "1" else "0", "shock" to "1", "sound_effects" to "1", "automatic_entry" to "0",
        "auto_start" to "0", "is_password" to "0", "is_pay_password" to "0", "sex" to "0", "user_code" to a.code,
        "nickname" to a.nickname, "head_picture" to a.headPicture, "photo_count" to "0", "user_photo" to a.headPicture,
        "signature" to "", "birthday" to "", "token" to a.token)

    /** A small image whose colour comes from its name. */
    private fun png(name: String): ByteArray {
        val img = BufferedImage(if (name.startsWith("banner")) 64 else 16, 16, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(name.hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, img.width, img.height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** Half a second of a tone (8 kHz, 8-bit mono) whose pitch comes from its name. */
    private fun wav(name: String): ByteArray {
        val n = 4000
        val hz = 220 + Math.floorMod(name.hashCode(), 440)
        val out = ByteArrayOutputStream()
        fun i32(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun i16(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); i32(36 + n); out.write("WAVEfmt ".toByteArray())
        i32(16); i16(1); i16(1); i32(8000); i32(8000); i16(1); i16(8)
        out.write("data".toByteArray()); i32(n)
        for (i in 0 until n) out.write((128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)).toInt())
        return out.toByteArray()
    }

    // ---- WebSocket ----

    internal fun send(uid: String, text: String) = sockets.filter { it.value == uid && it.key.isOpen }.keys.forEach { it.send(text) }

    internal fun online(uid: String) = sockets.any { it.value == uid && it.key.isOpen }

    private inner class Ws : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        val started = CountDownLatch(1)
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            synchronized(lock) { sockets.remove(conn) }
        }
        override fun onError(conn: WebSocket?, ex: Exception) {}
        override fun onMessage(conn: WebSocket, message: String) {
            val m = try { JSON.parseObject(message) } catch (e: Exception) { null } ?: return
            if (m.getString("type") != "init") return
            synchronized(lock) {
                val a = users[m.getString("token") ?: ""]
                // one socket per user: the latest init takes the user's messages (the app opens a second one on joining)
                if (a != null) { sockets.entries.removeIf { it.value == a.id }; sockets[conn] = a.id }
                val r = a?.let { u -> rooms.values.firstOrNull { it.member(u.id) != null } }
                conn.send(gson.toJson(mapOf("type" to "init", "message" to mapOf("user_id" to (a?.id ?: ""),
                    "room_no" to (r?.no ?: ""), "status" to if (a == null) "0" else "1"))))
                // a member whose socket binds after its join was pushed still gets the room's member list
                if (r != null) conn.send(membersJson(r, "joinRoom", a.id))
            }
        }
    }
}
