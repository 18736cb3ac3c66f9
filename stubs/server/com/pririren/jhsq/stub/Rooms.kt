// A plain stand-in for the app's game server (the real one cannot be had here): rooms and the rounds of the room
// games. Room changes and round results go to every member's WebSocket as {"type":..,"message":{..}}.
package com.pririren.jhsq.stub

/** The room and round paths, exactly as the app writes them. */
private val roomPaths = ("api/RoomApi/addRoom api/RoomApi/joinRoom api/RoomApi/quitRoom api/Game/joinGame " +
    "index.php/api/DiceMode/gameStart index.php/api/DiceMode/shakeDice index.php/api/DiceMode/openDice " +
    "index.php/api/Jinling/gameStart index.php/api/Jinling/cut api/Minesweeper/choiceMineNumber " +
    "api/Minesweeper/gameStart api/Minesweeper/cut api/BombExpert/gameStart api/BombExpert/cut api/BombExpert/gameOver " +
    "api/CrocodileTooth/gameStart api/CrocodileTooth/cut api/CrocodileTooth/gameOver api/TriggeredMoment/gameStart " +
    "api/TriggeredMoment/cut index.php/api/Turntable/gameStart index.php/api/Revolver/loadBullet " +
    "index.php/api/Revolver/gameStart index.php/api/Revolver/shoot").split(' ').toSet()

/** A member as the app's User bean reads it (also the shape of nextUserData). */
internal fun GameServer.userOf(r: Room, m: Member): Map<String, String> {
    val a = byId(m.userId)
    return linkedMapOf("id" to m.id, "room_no" to r.no, "user_id" to m.userId, "manager" to if (m.userId == r.manager) "1" else "0",
        "on_line" to if (online(m.userId)) "1" else "0", "head_picture" to (a?.headPicture ?: ""),
        "nickname" to (a?.nickname ?: ""), "cover_picture" to (a?.headPicture ?: ""))
}

/** Members in turn order, the manager first: the games take users[0] for the host. */
internal fun GameServer.userlist(r: Room) = r.members.map { userOf(r, it) }

internal fun GameServer.push(r: Room, text: String, also: String? = null) {
    r.members.map { it.userId }.plus(listOfNotNull(also)).distinct().forEach { send(it, text) }
}

private fun GameServer.pushMsg(r: Room, type: String, message: Map<String, Any?>, extra: Map<String, Any?> = emptyMap()) =
    push(r, gson.toJson(linkedMapOf<String, Any?>("type" to type, "message" to message) + extra))

/** joinRoom / quitRoom / kickRoom: who it was about, and the whole member list after the change. */
private fun GameServer.pushMembers(r: Room, type: String, uid: String, also: String? = null) =
    push(r, membersJson(r, type, uid), also)

internal fun GameServer.membersJson(r: Room, type: String, uid: String): String {
    val a = byId(uid)
    val info = mapOf("nice_code" to (a?.code ?: ""), "user_id" to uid, "user_photo" to (a?.headPicture ?: ""),
        "head_picture" to (a?.headPicture ?: ""), "nickname" to (a?.nickname ?: ""), "user_code" to (a?.code ?: ""))
    val msg = mapOf("user_id" to uid, "info" to info, "room_no" to r.no, "userlist" to userlist(r),
        "online_count" to r.members.count { online(it.userId) }.toString())
    return gson.toJson(mapOf("type" to type, "message" to msg))
}

/** Takes a user out of a room; the turn and the manager pass on, an empty room is gone. */
internal fun GameServer.leave(r: Room, uid: String, type: String) {
    val i = r.members.indexOfFirst { it.userId == uid }
    if (i < 0) return
    if (r.turn == uid) r.turn = if (r.members.size > 1) r.members[(i + 1) % r.members.size].userId else ""
    r.members.removeAt(i)
    if (r.members.isEmpty()) { rooms.remove(r.no); return }
    if (r.manager == uid) r.manager = r.members[0].userId
    pushMembers(r, type, uid, if (type == "kickRoom") uid else null)
}

/** The member after the one whose turn it was; the turn passes to them. */
private fun GameServer.advance(r: Room, from: String): Map<String, String> {
    val i = r.members.indexOfFirst { it.userId == from }
    val next = r.members[(i + 1) % r.members.size]
    r.turn = next.userId
    return userOf(r, next)
}

private fun <T> java.util.Random.pick(from: List<T>, n: Int): List<T> = from.shuffled(this).take(n)

/** Answers the room and round paths, or null when the path is not one of them. */
internal fun GameServer.roomRoute(path: String, f: Map<String, String>, a: Account?): Reply? {
    if (path !in roomPaths) return null
    val (ctl, act) = path.removePrefix("index.php/").removePrefix("api/").split('/')
    if (a == null) return fail("请先登录")
    val uid = a.id
    if (ctl == "RoomApi" && act == "addRoom") {
        val g = games.firstOrNull { it.id == f["game_config_id"] } ?: games.firstOrNull { it.ident == f["game_identification"] }
            ?: return fail("游戏不存在")
        var no: String
        do { no = (100000 + rnd.nextInt(900000)).toString() } while (rooms.containsKey(no))
        val r = Room((seq++).toString(), no, a.nickname + "的房间", g, uid)
        rooms[no] = r
        return ok("创建成功", mapOf("room_no" to no, "room_name" to r.name, "id" to r.id, "game_config_id" to g.id,
            "game_identification" to g.ident))
    }
    val r = rooms[f["room_no"] ?: ""] ?: return fail("房间不存在")
    val gid = f["game_config_id"]
    if (!gid.isNullOrEmpty() && gid != r.game.id) return fail("这个房间玩的是" + r.game.name)
    if (ctl == "RoomApi" && act == "joinRoom") {
        if (r.member(uid) == null) {
            if (r.members.size >= 8) return fail("房间已满")
            rooms.values.toList().filter { it !== r && it.member(uid) != null }.forEach { leave(it, uid, "quitRoom") }
            r.members.add(if (uid == r.manager) 0 else r.members.size, Member((seq++).toString(), uid))
        }
        pushMembers(r, "joinRoom", uid)
        return ok("加入成功", mapOf("room_no" to r.no, "room_name" to r.name, "id" to r.id, "game_config_id" to r.game.id,
            "game_identification" to r.game.ident, "manager" to if (r.manager == uid) "1" else "0", "userlist" to userlist(r)))
    }
    if (ctl == "RoomApi" && act == "quitRoom") {
        val target = f["user_id"] ?: ""
        if (target.isNotEmpty() && target != uid) {
            if (r.manager != uid) return fail("只有房主才可以删除玩家")
            if (r.member(target) == null) return fail("该用户不在房间中")
            leave(r, target, "kickRoom")
            return ok("已移出房间")
        }
        if (r.member(uid) == null) return fail("你不在这个房间中")
        leave(r, uid, "quitRoom")
        return ok("已退出房间")
    }
    if (r.member(uid) == null) return fail("你不在这个房间中")
    if (ctl == "Game" && act == "joinGame") {
        if (r.manager != uid) return fail("只有房主才可以开始游戏")
        if (!a.vip && (a.playsToday()[r.game.id] ?: 0) >= r.game.dailyTimes) return fail("今日免费次数已用完")
        r.members.forEach { m -> byId(m.userId)?.playsToday()?.merge(r.game.id, 1, Int::plus) }
        r.turn = ""; r.target = 0; r.cut.clear(); r.chambers = listOf(); r.dice = listOf(); r.deck.clear(); r.mines = listOf()
        pushMsg(r, "joinGame", mapOf("room_no" to r.no, "game_config_id" to r.game.id,
            "game_identification" to r.game.ident, "userlist" to userlist(r)))
        return ok("游戏开始")
    }
    if (ctl != r.game.ident) return fail("这个房间玩的是" + r.game.name)
    val me = userOf(r, r.member(uid)!!)
    val base = linkedMapOf<String, Any?>("room_no" to r.no, "user_id" to uid)
    fun num(key: String, range: IntRange) = f[key]?.toIntOrNull()?.takeIf { it in range }
    // A round starts with the caller (or [first]) to move; a move passes the turn on. Both go to the room as {type, message}.
    fun start(vararg kv: Pair<String, Any?>, top: Map<String, Any?> = emptyMap(), first: String = uid): Reply {
        r.turn = first; r.cut.clear()
        pushMsg(r, "startgame", base + kv + ("nextUserData" to userOf(r, r.member(first)!!)), top)
        return ok("游戏开始", mapOf("user_id" to uid) + kv)
    }
    fun move(type: String, vararg kv: Pair<String, Any?>, nextAsUser: Boolean = false, top: Boolean = false): Reply {
        val next = advance(r, uid)
        val msg = base + kv + ("nextUserData" to next) + (if (nextAsUser) mapOf("user_id" to next["user_id"]) else emptyMap())
        pushMsg(r, type, msg, if (top) mapOf("data" to mapOf("user_id" to next["user_id"])) else emptyMap())
        return ok("", kv.toMap() + ("user_id" to next["user_id"]))
    }
    val myTurn = r.turn == "" || r.turn == uid
    val notYet = "游戏还没开始"
    val anyone = act in setOf("choiceMineNumber", "loadBullet", "gameOver") || act == "gameStart" && ctl != "Turntable"
    if (!anyone && !myTurn) return fail("还没轮到你")
    when (ctl to act) {
        "DiceMode" to "gameStart" -> {
            val n = num("num", 1..6) ?: r.dice.size.takeIf { it > 0 } ?: 5
            r.dice = List(n) { 1 + rnd.nextInt(6) }; r.diceCovered = true
            pushMsg(r, "choicesDiceNumber", mapOf("room_no" to r.no, "dicenumber" to n.toString(), "user_id" to uid))
            return start("numbers" to r.dice)
        }
        "DiceMode" to "shakeDice" -> {
            if (r.dice.isEmpty()) return fail(notYet)
            r.dice = List(r.dice.size) { 1 + rnd.nextInt(6) }; r.diceCovered = true; r.turn = uid
            pushMsg(r, "shakeDice", base + mapOf("numbers" to r.dice, "nextUserData" to me))
            return ok("", mapOf("numbers" to r.dice))
        }
        // the dice screens read message.user_id as the one who shakes next
        "DiceMode" to "openDice" -> {
            if (!r.diceCovered) return fail("骰子已经打开了")
            r.diceCovered = false
            return move("openDice", "numbers" to r.dice, nextAsUser = true)
        }
        "Jinling" to "gameStart" -> {
            r.deck = Defaults.cards.shuffled(rnd).toMutableList()
            return start("pokerData" to (byId(r.manager) ?: a).poker, top = mapOf("data" to mapOf("user_id" to uid)))
        }
        "Jinling" to "cut" -> {
            if (r.deck.isEmpty()) return fail("牌已经抽完了")
            val n = num("poker_number", 0..r.deck.size) ?: return fail("没有这张牌")
            return move("cut", "poker_number" to n.toString(), "poker" to r.deck.removeAt(maxOf(n - 1, 0)), top = true)
        }
        "Minesweeper" to "choiceMineNumber" -> {
            r.mineCount = num("num", 1..39) ?: return fail("地雷个数为1到39个")
            pushMsg(r, "choiceMineNumber", base + ("mine_number" to r.mineCount.toString()))
            return ok("")
        }
        "Minesweeper" to "gameStart" -> {
            r.mineCount = num("num", 1..39) ?: r.mineCount.takeIf { it > 0 } ?: return fail("请选择地雷个数")
            r.mines = rnd.pick((1..40).toList(), r.mineCount).sorted()
            return start("numbers" to r.mines)
        }
        "Minesweeper" to "cut" -> {
            if (r.mines.isEmpty()) return fail(notYet)
            val i = num("mine_index", 1..40)?.takeIf { it !in r.cut } ?: return fail("这个格子不能翻")
            r.cut.add(i)
            return move("cut", "mine_index" to i.toString(), "is_mine" to if (i in r.mines) "1" else "0")
        }
        "BombExpert" to "gameStart", "CrocodileTooth" to "gameStart", "TriggeredMoment" to "gameStart" -> {
            if (ctl != "TriggeredMoment") {
                r.target = 1 + rnd.nextInt(8)
                return start((if (ctl == "BombExpert") "bomb_wireway_no" else "bomb_tooth_no") to r.target.toString())
            }
            num("head_style_id", 1..4)?.let { r.headStyle = it }
            r.target = 1 + rnd.nextInt(16)
            // whoever picks the style, the room's host opens each round (the first in the app's list)
            return start("head_style_id" to r.headStyle, "bomb_head_no" to r.target, first = r.manager)
        }
        "BombExpert" to "cut", "CrocodileTooth" to "cut", "TriggeredMoment" to "cut" -> {
            if (r.target == 0) return fail(notYet)
            val (cutKey, bombKey, max) = when (ctl) {
                "BombExpert" -> Triple("cut_wireway_no", "bomb_wireway_no", 8)
                "CrocodileTooth" -> Triple("cut_tooth_no", "bomb_tooth_no", 8)
                else -> Triple("cut_head_no", "bomb_head_no", 16)
            }
            val n = num(cutKey, 1..max)?.takeIf { it !in r.cut } ?: return fail("不能选这一个")
            r.cut.add(n)
            val target = r.target
            if (n == target) r.target = 0   // it went off: the round is over
            return move("cut", cutKey to n.toString(), bombKey to target.toString(), "boom" to if (n == target) "1" else "0")
        }
        "BombExpert" to "gameOver", "CrocodileTooth" to "gameOver" -> {
            r.target = 0; r.cut.clear()
            pushMsg(r, "gameover", base)
            return ok("游戏结束")
        }
        "Turntable" to "gameStart" -> return move("startgame", "degree" to rnd.nextInt(360).toString())
        "Revolver" to "loadBullet" -> {
            r.bullets = num("num", 1..5) ?: return fail("子弹数量为1到5颗")
            pushMsg(r, "loadbullet", base + ("bulletnum" to r.bullets.toString()))
            return ok("")
        }
        "Revolver" to "gameStart" -> {
            r.bullets = num("num", 1..5) ?: r.bullets
            r.chambers = rnd.pick((1..6).toList(), r.bullets).sorted(); r.chamber = 0
            return start("numbers" to r.chambers)
        }
        "Revolver" to "shoot" -> {
            if (r.chambers.isEmpty()) return fail(notYet)
            r.chamber = r.chamber % 6 + 1
            return move("shoot", "bullet_index" to r.chamber.toString(), "hit" to if (r.chamber in r.chambers) "1" else "0")
        }
    }
    return fail("不能这样操作")
}
