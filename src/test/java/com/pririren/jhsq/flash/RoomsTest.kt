/*
 * Robolectric tests that drive the rooms feature from the home screen through the game grid, the
 * create and join buttons and the lobby, while extra Device members act on the same rooms over
 * HTTP and their own sockets against AppRule.server. The helpers chain: rooms() reaches
 * FlashActivity, tile() waits for the server's list and finds a grid cell, and create() and join()
 * reach StartActivity. From there lobby() builds CreatRoomActivity from the next started intent
 * and keeps its controller in lobbyController, so a test can later drive it to destroy.
 * AppRule.setUp must run before each test. tearDown closes every Device socket and restores each
 * game's dailyTimes, because some tests set them to zero.
 */
package com.pririren.jhsq.flash

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.AppRule.server
import com.pririren.jhsq.AppRule.waitFor
import com.pririren.jhsq.MainActivity
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bomb.Device
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.stub.Defaults
import com.pririren.jhsq.dialog.AddRoomDialog
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.zhuanpan.ZhuanPanActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Rooms: the room game list, creating and joining a room, the lobby, starting and leaving, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoomsTest {
    /** Another member on their own device (the shared helper), closed after the test. */
    private fun device(phone: String) = Device(phone).also { devices.add(it) }

    /** Creates a room of [ident]'s game and enters it as its host; returns the room number. */
    private fun Device.host(ident: String): String {
        // The room number comes from data.room_no in the addRoom answer and is needed for
        // joinRoom, so the two posts must run in this order.
        val no = post("api/RoomApi/addRoom", "game_identification" to ident).getJSONObject("data").getString("room_no")
        post("api/RoomApi/joinRoom", "room_no" to no)
        return no
    }

    /** The user ids of the member list in the latest [type] message, once one names [about]. */
    private fun Device.members(type: String, about: String): List<String> {
        // Blocks until some received message of this type names [about] as user_id. The list is
        // then read from the last message of that type, which may be later than the one that
        // matched. The ids keep the order of the server's userlist.
        waitFor { got.any { it.getString("type") == type && it.getJSONObject("message").getString("user_id") == about } }
        return got.last { it.getString("type") == type }.getJSONObject("message").getJSONArray("userlist")
            .map { (it as JSONObject).getString("user_id") }
    }

    /**
     * Every Device made through device() is added here so tearDown can close its socket.
     */
    private val devices = mutableListOf<Device>()
    /**
     * Set only by lobby(); a test that never opened a lobby must not read it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lobbyController: ActivityController<CreatRoomActivity>

    @Before
    fun setUp() = AppRule.setUp()

    @After
    fun tearDown() {
        // closeBlocking waits for each close, so no member socket stays open into the next test.
        devices.forEach { it.ws.closeBlocking() }
        // Each server game gets back the dailyTimes of the Defaults entry with the same id; first
        // throws if a game has no such entry.
        server.games.forEach { g -> g.dailyTimes = Defaults.games.first { it.id == g.id }.dailyTimes }
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of simulated time, so posted RecyclerView
     * layout is done before view holders are looked up.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The logged-in user's id, read from the server's user JSON for that token.
     */
    private fun me(token: String): String = JSON.parseObject(server.userJson(token)).getString("user_id")

    /** The home screen's rooms button. */
    private fun rooms(): FlashActivity {
        // The home screen is built and set up fresh for each call, then its rooms button is
        // clicked and its next started activity is followed.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ks).performClick()
        val flash = AppRule.follow(main, FlashActivity::class.java)
        // the home screen's permission request
        while (shadowOf(main).nextStartedActivity != null) Unit
        return flash
    }

    /** The grid tile of [ident]'s game, once the server's list is shown. */
    private fun tile(flash: FlashActivity, ident: String): View {
        // The list may arrive after the screen opens, so the test waits for it and then idles for
        // layout. An ident not in the adapter gives index -1; the holder lookup then returns null
        // and the !! fails.
        waitFor { flash.game_list.isNotEmpty() }
        idle()
        val i = flash.adapter.list.indexOfFirst { it.game_identification == ident }
        return flash.findViewById<RecyclerView>(R.id.gamelist).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Home, rooms, the game's tile, then "create a room": the lobby, once the member list is shown. */
    private fun create(ident: String): CreatRoomActivity {
        // Each step follows the activity the previous click started, so the clicks must run in
        // this order.
        val flash = rooms()
        tile(flash, ident).performClick()
        val start = AppRule.follow(flash, StartActivity::class.java)
        start.findViewById<View>(R.id.createroom).performClick()
        return lobby(start)
    }

    /** The lobby [from] opens, once its member list is shown. */
    private fun lobby(from: Activity): CreatRoomActivity {
        // waitFor polls the lambda, so the intent is kept in a var that the lambda assigns.
        var next: Intent? = null
        waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        // The lobby is built from the intent the previous screen started, so its extras, such as
        // the room number, reach it. The controller is kept for later lifecycle calls.
        lobbyController = Robolectric.buildActivity(CreatRoomActivity::class.java, next).setup()
        val lobby = lobbyController.get()
        // Returning only once the list is non-empty means callers always see at least the first
        // member.
        waitFor { lobby.roomPersonAdapter.list.isNotEmpty() }
        return lobby
    }

    /** Home, rooms, the game's tile, "join a room": the screen and its dialog. */
    private fun joinDialog(ident: String): Pair<StartActivity, AddRoomDialog> {
        val flash = rooms()
        tile(flash, ident).performClick()
        val start = AppRule.follow(flash, StartActivity::class.java)
        start.findViewById<View>(R.id.joninroom).performClick()
        // The join button must have made an AddRoomDialog the latest dialog, or the cast throws
        // ClassCastException.
        return start to ShadowDialog.getLatestDialog() as AddRoomDialog
    }

    private fun join(ident: String, no: String): CreatRoomActivity {
        val (start, dialog) = joinDialog(ident)
        // The number must be in the field before the join click reads it.
        dialog.findViewById<EditText>(R.id.roomcode).setText(no)
        dialog.findViewById<View>(R.id.join).performClick()
        return lobby(start)
    }

    /** What a member cell shows: nickname and tag, in grid order. */
    private fun grid(lobby: CreatRoomActivity): List<String> {
        idle()
        val rv = lobby.findViewById<RecyclerView>(R.id.topgrid)
        // One "nickname:tag" string per member. For example, a host with id 5 shows "用户5:房主", as
        // nick() and the tests build it.
        return (0 until lobby.roomPersonAdapter.list.size).map {
            val cell = rv.findViewHolderForAdapterPosition(it)!!.itemView
            cell.findViewById<TextView>(R.id.nick).text.toString() + ":" + cell.findViewById<TextView>(R.id.tag).text
        }
    }

    /**
     * The nickname the cells are expected to show for a user id: fixed text followed by the id.
     */
    private fun nick(id: String) = "用户$id"

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog, then idles
     * so its callback runs.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun roomGameListComesFromTheServerRefusesUsedUpGamesAndHasShortcuts() {
        AppRule.login("13800000801")
        // Revolver is set to zero free plays before the list is fetched, so its tile must be
        // refused with a toast and start nothing.
        server.games.first { it.ident == "Revolver" }.dailyTimes = 0
        // The shortcut click and its check run while server.lock is held. The list is waited for
        // only after the block releases the lock.
        val flash = synchronized(server.lock) {
            val flash = rooms()
            // before the server's list has arrived the dice shortcut opens nothing (it used to crash)
            flash.findViewById<View>(R.id.gz).performClick()
            assertNull(shadowOf(flash).nextStartedActivity)
            flash
        }
        tile(flash, "Revolver").performClick()
        assertEquals("今日免费次数已用完", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(flash).nextStartedActivity)
        // The grid is expected to show two fewer games than the server's list.
        assertEquals(server.games.size - 2, flash.adapter.itemCount)
        // Each pair is a view and the game it must open. The first is a grid tile; the other two
        // are shortcut buttons outside the grid.
        for ((view, ident) in listOf(tile(flash, "Turntable") to "Turntable", flash.findViewById<View>(R.id.gz) to "DiceMode",
                flash.findViewById<View>(R.id.saolei) to "Minesweeper")) {
            view.performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            val game = shadowOf(flash).nextStartedActivity.getSerializableExtra("bean") as FlashGameBean.Data.Game
            assertEquals(ident, game.game_identification)
        }
    }

    @Test
    fun anEmptyGameListFromTheServerLeavesAnEmptyGrid() {
        // Config.HJSQ is pointed at a fixed answer whose list is empty.
        Config.HJSQ = AppRule.answering("""{"status":"1","info":"","data":{"list":[]}}""")
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        // The adapter list may already be empty before the answer arrives, so the real check is
        // that the laid-out grid has no children.
        waitFor { flash.adapter.list.isEmpty() }
        idle()
        assertEquals(0, flash.findViewById<RecyclerView>(R.id.gamelist).childCount)
    }

    @Test
    fun createdRoomShowsItsNumberWithTheCreatorAsHost() {
        val token = AppRule.login("13800000802")
        val lobby = create("Turntable")
        // The number shown must be a key in the server's rooms.
        assertTrue(lobby.findViewById<TextView>(R.id.roomcode).text.toString() in server.rooms)
        assertEquals(listOf(nick(me(token)) + ":房主"), grid(lobby))
        // isManager is set asynchronously; once it is, the host sees the start button.
        waitFor { lobby.isManager }
        assertEquals(View.VISIBLE, lobby.findViewById<View>(R.id.start).visibility)
    }

    @Test
    fun joiningByNumberRefusesEmptyAndUnknownNumbersAndShowsTheNewMemberToAll() {
        val token = AppRule.login("13800000803")
        val host = device("13800000813")
        // Another member creates the room first, so this user joins as a guest.
        val no = host.host("Turntable")
        val (start, dialog) = joinDialog("Turntable")
        // With an empty field the join is refused at once with a toast, without waiting for the
        // server.
        dialog.findViewById<View>(R.id.join).performClick()
        assertEquals("请输入房间号", ShadowToast.getTextOfLatestToast())
        // No room has this number, so the server's refusal toast is awaited and no lobby opens.
        dialog.findViewById<EditText>(R.id.roomcode).setText("000000")
        dialog.findViewById<View>(R.id.join).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "房间不存在" }
        assertNull(shadowOf(start).nextStartedActivity)

        dialog.findViewById<EditText>(R.id.roomcode).setText(no)
        dialog.findViewById<View>(R.id.join).performClick()
        // The socket is captured right after the join click and before the lobby is built, to
        // compare with what the lobby uses.
        val socket = WebSocketUtils.client
        val lobby = lobby(start)
        // the lobby goes on with the socket the join opened
        assertSame(socket, WebSocketUtils.client)
        assertEquals(no, lobby.findViewById<TextView>(R.id.roomcode).text.toString())
        // Two members: the host device and this user.
        waitFor { lobby.roomPersonAdapter.list.size == 2 }
        assertEquals(listOf(nick(host.id) + ":房主", nick(me(token)) + ":房客"), grid(lobby))
        // A guest never gets the start button; it ends up GONE.
        waitFor { lobby.findViewById<View>(R.id.start).visibility == View.GONE }
    }

    @Test
    fun hostKicksAGuestStartsTheGameForAllAndLeavingTheGameQuitsTheRoom() {
        val token = AppRule.login("13800000804")
        val lobby = create("Turntable")
        val no = lobby.roomno
        val guest = device("13800000814")
        val kicked = device("13800000824")
        // Both members join over HTTP; the lobby learns of them through its socket, hence the wait
        // for three entries.
        guest.post("api/RoomApi/joinRoom", "room_no" to no)
        kicked.post("api/RoomApi/joinRoom", "room_no" to no)
        waitFor { lobby.roomPersonAdapter.list.size == 3 }

        val rv = lobby.findViewById<RecyclerView>(R.id.topgrid)
        idle()
        // Position 2 is expected to be the last to join, the member to kick. The long click asks,
        // and confirm() accepts.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        confirm()
        waitFor { lobby.roomPersonAdapter.list.size == 2 }
        assertEquals(listOf(nick(me(token)) + ":房主", nick(guest.id) + ":房客"), grid(lobby))
        // the slot the kicked guest left asks nothing
        val asked = ShadowDialog.getLatestDialog()
        // The grid still has a cell at position 2 after the list drops to two. A long click on it
        // must show no new dialog.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        assertSame(asked, ShadowDialog.getLatestDialog())

        // Starting opens ZhuanPanActivity with the room number, the game bean, a multiplayer flag
        // and the users in member order.
        lobby.findViewById<View>(R.id.start).performClick()
        val game = AppRule.follow(lobby, ZhuanPanActivity::class.java)
        assertTrue(game.intent.getBooleanExtra("isDuoren", false))
        assertEquals(no, game.intent.getStringExtra("roomno"))
        assertEquals("Turntable", (game.intent.getSerializableExtra("bean") as FlashGameBean.Data.Game).game_identification)
        // The users extra is cast to List<User>, which the compiler cannot check.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(me(token), guest.id), (game.intent.getSerializableExtra("users") as List<User>).map { it.user_id })

        // Leaving the game sends quitRoom for this user: the guest's member list shrinks to the
        // guest alone, and the lobby finishes.
        game.findViewById<View>(R.id.back).performClick()
        assertEquals(listOf(guest.id), guest.members("quitRoom", me(token)))
        waitFor { lobby.isFinishing }
    }

    @Test
    fun guestFollowsTheHostIntoTheGameGetsTheRoomBackAfterItAndIsToldWhenPutOut() {
        val token = AppRule.login("13800000805")
        val host = device("13800000815")
        val other = device("13800000825")
        val no = host.host("Turntable")
        other.post("api/RoomApi/joinRoom", "room_no" to no)
        // The other member joined before this user, so this user's lobby expects three entries.
        val lobby = join("Turntable", no)
        waitFor { lobby.roomPersonAdapter.list.size == 3 }
        // a guest may not put anyone out
        idle()
        // Position 1 is another member; a guest's long click is refused with a toast instead of a
        // dialog.
        lobby.findViewById<RecyclerView>(R.id.topgrid).findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        assertEquals("只有房主才可以删除玩家", ShadowToast.getTextOfLatestToast())

        // The host's joinGame call over HTTP is enough to carry the guest's lobby into the game
        // screen.
        host.post("api/Game/joinGame", "room_no" to no)
        val game = AppRule.follow(lobby, ZhuanPanActivity::class.java)
        assertEquals(no, game.intent.getStringExtra("roomno"))
        // the game screen ends without leaving the room: the lobby hears the room again
        shadowOf(lobby).receiveResult(game.intent, Activity.RESULT_CANCELED, null)
        // After the game returns, the host removes the other member and the lobby shrinks to two.
        // Removing this user then finishes the lobby with a toast.
        host.post("api/RoomApi/quitRoom", "room_no" to no, "user_id" to other.id)
        waitFor { lobby.roomPersonAdapter.list.size == 2 }
        host.post("api/RoomApi/quitRoom", "room_no" to no, "user_id" to me(token))
        waitFor { lobby.isFinishing }
        assertEquals("你已被房主移出房间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startingWithNoFreePlaysLeftIsRefusedAndALeftLobbyNoLongerAnswersQuit() {
        AppRule.login("13800000806")
        val lobby = create("Turntable")
        // Free plays are used up only after the room exists, so creating succeeded but starting
        // must be refused.
        server.games.first { it.ident == "Turntable" }.dailyTimes = 0
        val no = lobby.roomno
        val guest = device("13800000816")
        guest.post("api/RoomApi/joinRoom", "room_no" to no)
        lobby.findViewById<View>(R.id.start).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "今日免费次数已用完" }
        assertNull(shadowOf(lobby).nextStartedActivity)

        // Quitting asks first; confirming finishes the lobby. The server room is then expected to
        // keep one member.
        lobby.findViewById<View>(R.id.quit).performClick()
        confirm()
        assertTrue(lobby.isFinishing)
        waitFor { server.rooms[no]!!.members.size == 1 }
        // Destroying through the controller must leave the lobby unregistered from EventBus.
        lobbyController.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(lobby))
    }
}
