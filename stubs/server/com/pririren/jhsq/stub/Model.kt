// A plain stand-in for the app's game server (the real one cannot be had here): the state it keeps, in memory.
package com.pririren.jhsq.stub

import java.time.LocalDate

class Account(val id: String, var phone: String, val token: String, val code: String) {
    var vip = false
    var nickname = "用户" + id
    var headPicture = ""
    var avatar: ByteArray? = null
    var openid = ""
    var parentId = ""
    var invites = 0
    var loginDays = 1
    var lastLogin: LocalDate = LocalDate.now()
    val poker = Defaults.poker.toMutableList()
    val wheel = Defaults.wheel.mapIndexed { i, n -> WheelItem((i + 1).toString(), n) }.toMutableList()
    var playDay: LocalDate = LocalDate.now()
    val plays = HashMap<String, Int>()

    /** Counts a day of logging in: consecutive days grow the streak, a gap starts it again. */
    fun touchLogin(today: LocalDate = LocalDate.now()) {
        loginDays = when (lastLogin) { today -> loginDays; today.minusDays(1) -> loginDays + 1; else -> 1 }
        lastLogin = today
    }

    /** Plays of each game today (game_config_id to count); a new day starts from nothing. */
    fun playsToday(): HashMap<String, Int> {
        if (playDay != LocalDate.now()) { plays.clear(); playDay = LocalDate.now() }
        return plays
    }
}

class WheelItem(val id: String, var name: String)

class Order(val id: String, val sn: String, val userId: String, val money: String, val type: String, val addTime: String) {
    var paid = false
}

data class GameConfig(val id: String, val name: String, val ident: String, var dailyTimes: Int, val sort: Int)

class Member(val id: String, val userId: String)

class Room(val id: String, val no: String, val name: String, val game: GameConfig, var manager: String) {
    val members = mutableListOf<Member>()
    /** Whose move it is ("" = anyone may begin). */
    var turn = ""
    var dice = listOf<Int>()
    var diceCovered = false
    var deck = mutableListOf<String>()
    var mineCount = 0
    var mines = listOf<Int>()
    /** The wire / tooth / head that goes off this round (0 = no round running), and the ones already cut. */
    var target = 0
    val cut = HashSet<Int>()
    var headStyle = 1
    var bullets = 1
    var chambers = listOf<Int>()
    var chamber = 0

    fun member(uid: String) = members.firstOrNull { it.userId == uid }
}

object Defaults {
    val poker = listOf("自罚一杯", "左边的人喝一杯", "右边的人喝一杯", "指定一人喝一杯", "和任意一人喝交杯酒", "真心话",
        "大冒险", "所有男生喝一杯", "所有女生喝一杯", "定一个游戏规则", "做一个俯卧撑", "讲一个笑话", "全场喝一杯")

    val wheel = listOf("真心话", "大冒险", "喝一杯", "唱首歌", "左边喝", "右边喝", "真心话", "大冒险", "跳支舞",
        "讲笑话", "再转一次", "全场喝")

    val games = listOf(
        GameConfig("1", "左轮手枪", "Revolver", 5, 1), GameConfig("2", "轮盘模式", "Turntable", 10, 2),
        GameConfig("6", "一触即发", "TriggeredMoment", 10, 3), GameConfig("7", "鳄鱼拔牙", "CrocodileTooth", 5, 4),
        GameConfig("8", "金陵十三钗", "Jinling", 10, 5), GameConfig("9", "拆弹专家", "BombExpert", 1, 6),
        GameConfig("10", "骰子模式", "DiceMode", 2, 7), GameConfig("11", "扫雷游戏", "Minesweeper", 3, 8))

    /** Punishment types in the order the app's buttons use them, each with the list one is drawn from. */
    val punishTypes = listOf(
        Triple("1", "红包", listOf("给左边的人发一个红包", "给全场发一个拼手气红包", "给房主发一个红包")),
        Triple("2", "喝酒", listOf("喝一杯", "喝半杯", "和右边的人一起喝一杯", "一口气喝完一杯")),
        Triple("3", "真心话", listOf("你最近一次哭是什么时候？", "你最怕什么？", "说出你的一个小秘密")),
        Triple("4", "大冒险", listOf("给通讯录第一个人打电话", "模仿一种动物", "唱一首歌", "做十个深蹲")))

    /** Rules by the title the app asks for ("" for any other). */
    val rules = mapOf("真心话大冒险" to "随机抽一条惩罚", "金陵十三钗" to "轮流抽牌，按点数执行内容", "鳄鱼拔牙" to "轮流按牙齿", "骰子模式" to "摇骰子，上滑开盅比点数",
        "愤怒大叔" to "轮流点大叔，别点到愤怒的那个", "轮盘模式" to "转动轮盘，执行指针所指的内容", "时间刚刚好" to "数到两秒时按停",
        "扫雷" to "先选地雷个数，再轮流翻格子", "拆弹专家" to "轮流剪线，别剪到引爆线", "" to "按提示轮流操作")
        .mapValues { listOf(it.value, "输的人接受惩罚") }

    val music = listOf("夜色", "霓虹", "狂欢")

    val cards: List<String> = listOf("黑桃", "红桃", "梅花", "方块").flatMap { s ->
        listOf("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K").map { s + it } }
}
