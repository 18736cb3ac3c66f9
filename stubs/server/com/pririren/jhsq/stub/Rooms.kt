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
    val a = users.values.firstOrNull { it.id == m.userId }
    return linkedMapOf("id" to m.id, "room_no" to r.no, "user_id" to m.userId, "manager" to if (m.userId == r.manager) "1" else "0",
        "on_line" to if (online(m.userId)) "1" else "0", "head_picture" to (a?.headPicture ?: ""),
        "nickname" to (a?.nickname ?: ""), "cover_picture" to (a?.headPicture ?: ""))
}

/** Members with the manager first: the games take users[0] for the host. */
internal fun GameServer.userlist(r: Room) = r.members.sortedBy { if (it.userId == r.manager) 0 else 1 }.map { userOf(r, it) }

internal fun GameServer.push(r: Room, text: String, also: String? = null) {
    r.members.map { it.userId }.plus(listOfNotNull(also)).distinct().forEach { send(it, text) }
}

private fun GameServer.pushMsg(r: Room, type: String, message: Map<String, Any?>, extra: Map<String, Any?> = emptyMap()) =
    push(r, gson.toJson(linkedMapOf<String, Any?>("type" to type, "message" to message) + extra))

/** joinRoom / quitRoom / kickRoom: who it was about, and the whole member list after the change. */
private fun GameServer.pushMembers(r: Room, type: String, uid: String, also: String? = null) {
    val a = users.values.firstOrNull { it.id == uid }
    val info = mapOf("nice_code" to (a?.code ?: ""), "user_id" to uid, "user_photo" to (a?.headPicture ?: ""),
        "head_picture" to (a?.headPicture ?: ""), "nickname" to (a?.nickname ?: ""), "user_code" to (a?.code ?: ""))
    val msg = mapOf("user_id" to uid, "info" to info, "room_no" to r.no, "userlist" to userlist(r),
        "online_count" to r.members.count { online(it.userId) }.toString())
    push(r, gson.toJson(mapOf("type" to type, "message" to msg)), also)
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
            r.members.add(Member((seq++).toString(), uid))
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
        r.members.forEach { m -> users.values.firstOrNull { it.id == m.userId }?.playsToday()?.merge(r.game.id, 1, Int::plus) }
        r.turn = ""; r.target = 0; r.cut.clear(); r.chambers = listOf(); r.dice = listOf(); r.deck.clear(); r.mines = listOf()
        pushMsg(r, "joinGame", mapOf("room_no" to r.no, "game_config_id" to r.game.id,
            "game_identification" to r.game.ident, "userlist" to userlist(r)))
        return ok("游戏开始")
    }
    if (ctl != r.game.ident) return fail("这个房间玩的是" + r.game.name)
    val me = userOf(r, r.member(uid)!!)
    val base = linkedMapOf<String, Any?>("room_no" to r.no, "user_id" to uid)
    val myTurn = r.turn == "" || r.turn == uid
    val notMine = "还没轮到你"

    // Starting a round: the caller moves first.
    if (act == "gameStart") {
        r.cut.clear()
        when (ctl) {
            "DiceMode" -> {
                val n = f["num"]?.toIntOrNull()?.coerceIn(1, 6) ?: r.dice.size.takeIf { it > 0 } ?: 5
                r.dice = List(n) { 1 + rnd.nextInt(6) }; r.diceCovered = true; r.turn = uid
                pushMsg(r, "choicesDiceNumber", mapOf("room_no" to r.no, "dicenumber" to n.toString(), "user_id" to uid))
                pushMsg(r, "startgame", base + mapOf("numbers" to r.dice, "nextUserData" to me))
                return ok("游戏开始", mapOf("user_id" to uid, "numbers" to r.dice))
            }
            "Jinling" -> {
                r.deck = Defaults.cards.shuffled(rnd).toMutableList(); r.turn = uid
                val host = users.values.firstOrNull { it.id == r.manager } ?: a
                pushMsg(r, "startgame", base + mapOf("pokerData" to host.poker, "nextUserData" to me), mapOf("data" to mapOf("user_id" to uid)))
                return ok("游戏开始", mapOf("user_id" to uid))
            }
            "Minesweeper" -> {
                val n = (f["num"]?.toIntOrNull() ?: r.mineCount).takeIf { it in 1..39 } ?: return fail("请选择地雷个数")
                r.mineCount = n; r.mines = rnd.pick((1..40).toList(), n).sorted(); r.turn = uid
                pushMsg(r, "startgame", base + mapOf("numbers" to r.mines, "nextUserData" to me))
                return ok("游戏开始", mapOf("user_id" to uid))
            }
            "BombExpert", "CrocodileTooth" -> {
                r.target = 1 + rnd.nextInt(8); r.turn = uid
                val key = if (ctl == "BombExpert") "bomb_wireway_no" else "bomb_tooth_no"
                pushMsg(r, "startgame", base + mapOf(key to r.target.toString(), "nextUserData" to me))
                return ok("游戏开始", mapOf("user_id" to uid, key to r.target))
            }
            "TriggeredMoment" -> {
                f["head_style_id"]?.toIntOrNull()?.takeIf { it in 1..4 }?.let { r.headStyle = it }
                r.target = 1 + rnd.nextInt(16); r.turn = uid
                pushMsg(r, "startgame", base + mapOf("head_style_id" to r.headStyle, "bomb_head_no" to r.target, "nextUserData" to me))
                return ok("游戏开始", mapOf("user_id" to uid, "bomb_head_no" to r.target.toString()))
            }
            "Turntable" -> {
                if (!myTurn) return fail(notMine)
                val degree = rnd.nextInt(360).toString()
                val next = advance(r, uid)
                pushMsg(r, "startgame", base + mapOf("degree" to degree, "nextUserData" to next))
                return ok("开始转动", mapOf("degree" to degree, "user_id" to next["user_id"]))
            }
            "Revolver" -> {
                val n = (f["num"]?.toIntOrNull() ?: r.bullets).takeIf { it in 1..5 } ?: return fail("子弹数量为1到5颗")
                r.bullets = n; r.chambers = rnd.pick((1..6).toList(), n).sorted(); r.chamber = 0; r.turn = uid
                pushMsg(r, "startgame", base + mapOf("numbers" to r.chambers, "nextUserData" to me))
                return ok("游戏开始", mapOf("user_id" to uid))
            }
        }
    }
    when (ctl to act) {
        "DiceMode" to "shakeDice" -> {
            if (!myTurn) return fail(notMine)
            if (r.dice.isEmpty()) return fail("游戏还没开始")
            r.dice = List(r.dice.size) { 1 + rnd.nextInt(6) }; r.diceCovered = true; r.turn = uid
            pushMsg(r, "shakeDice", base + mapOf("numbers" to r.dice, "nextUserData" to me))
            return ok("", mapOf("numbers" to r.dice))
        }
        "DiceMode" to "openDice" -> {
            if (!myTurn) return fail(notMine)
            if (!r.diceCovered) return fail("骰子已经打开了")
            r.diceCovered = false
            val next = advance(r, uid)
            // the dice screens read message.user_id as the one who shakes next
            pushMsg(r, "openDice", linkedMapOf("room_no" to r.no, "numbers" to r.dice, "user_id" to next["user_id"],
                "opened_by" to uid, "nextUserData" to next))
            return ok("", mapOf("numbers" to r.dice))
        }
        "Jinling" to "cut" -> {
            if (!myTurn) return fail(notMine)
            if (r.deck.isEmpty()) return fail("牌已经抽完了")
            val n = f["poker_number"]?.toIntOrNull()?.takeIf { it in 0..r.deck.size } ?: return fail("没有这张牌")
            val card = r.deck.removeAt(maxOf(n - 1, 0))
            val next = advance(r, uid)
            pushMsg(r, "cut", base + mapOf("poker_number" to n.toString(), "poker" to card, "nextUserData" to next),
                mapOf("data" to mapOf("user_id" to next["user_id"])))
            return ok("", mapOf("poker" to card, "user_id" to next["user_id"]))
        }
        "Minesweeper" to "choiceMineNumber" -> {
            val n = f["num"]?.toIntOrNull()?.takeIf { it in 1..39 } ?: return fail("地雷个数为1到39个")
            r.mineCount = n
            pushMsg(r, "choiceMineNumber", base + mapOf("mine_number" to n.toString()))
            return ok("")
        }
        "Minesweeper" to "cut" -> {
            if (r.mines.isEmpty()) return fail("游戏还没开始")
            if (!myTurn) return fail(notMine)
            val i = f["mine_index"]?.toIntOrNull()?.takeIf { it in 1..40 && it !in r.cut } ?: return fail("这个格子不能翻")
            r.cut.add(i)
            val next = advance(r, uid)
            val hit = if (i in r.mines) "1" else "0"
            pushMsg(r, "cut", base + mapOf("mine_index" to i.toString(), "is_mine" to hit, "nextUserData" to next))
            return ok("", mapOf("is_mine" to hit))
        }
        "BombExpert" to "cut", "CrocodileTooth" to "cut", "TriggeredMoment" to "cut" -> {
            if (r.target == 0) return fail("游戏还没开始")
            if (!myTurn) return fail(notMine)
            val (cutKey, bombKey, max) = when (ctl) {
                "BombExpert" -> Triple("cut_wireway_no", "bomb_wireway_no", 8)
                "CrocodileTooth" -> Triple("cut_tooth_no", "bomb_tooth_no", 8)
                else -> Triple("cut_head_no", "bomb_head_no", 16)
            }
            val n = f[cutKey]?.toIntOrNull()?.takeIf { it in 1..max && it !in r.cut } ?: return fail("不能选这一个")
            r.cut.add(n)
            val next = advance(r, uid)
            val boom = if (n == r.target) "1" else "0"
            pushMsg(r, "cut", base + mapOf(cutKey to n.toString(), bombKey to r.target.toString(), "boom" to boom, "nextUserData" to next))
            if (boom == "1") r.target = 0
            return ok("", mapOf(cutKey to n.toString(), "boom" to boom, "user_id" to next["user_id"]))
        }
        "BombExpert" to "gameOver", "CrocodileTooth" to "gameOver" -> {
            r.target = 0; r.cut.clear()
            pushMsg(r, "gameover", base)
            return ok("游戏结束")
        }
        "Revolver" to "loadBullet" -> {
            val n = f["num"]?.toIntOrNull()?.takeIf { it in 1..5 } ?: return fail("子弹数量为1到5颗")
            r.bullets = n
            pushMsg(r, "loadbullet", base + mapOf("bulletnum" to n.toString()))
            return ok("")
        }
        "Revolver" to "shoot" -> {
            if (r.chambers.isEmpty()) return fail("游戏还没开始")
            if (!myTurn) return fail(notMine)
            r.chamber = r.chamber % 6 + 1
            val hit = if (r.chamber in r.chambers) "1" else "0"
            val next = advance(r, uid)
            pushMsg(r, "shoot", base + mapOf("bullet_index" to r.chamber.toString(), "hit" to hit, "nextUserData" to next))
            return ok("", mapOf("bullet_index" to r.chamber.toString(), "hit" to hit))
        }
    }
    return fail("不能这样操作")
}
