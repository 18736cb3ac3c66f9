/*
 * Runs a multiplayer room lobby: it either creates a room over HTTP and then joins it, or joins a
 * room number passed in the intent, and shows the members in a four-column grid. A socket listener
 * redraws that grid from joinRoom, quitRoom and kickRoom pushes. On a joinGame push it opens the
 * game screen picked by the game's identification, passing the room number, the game and the
 * current user list. A member whose join reply reports manager 1 may remove players and keeps the
 * start button; that button only asks the server to begin, and the game opens when the push
 * arrives. Leaving goes through a confirm dialog that posts quitRoom, reached from the back key,
 * the action bar, the quit button or a "quit" EventBus event.
 */
package com.pririren.jhsq.flash

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.AddRoomBean
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.JoinRoomBean
import com.pririren.jhsq.bean.MessageBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.bomb.BombActivity
import com.pririren.jhsq.dice.DiceActivity
import com.pririren.jhsq.eyu.EyuActivity
import com.pririren.jhsq.mines.MinesSweeperActivity
import com.pririren.jhsq.shisan.ShiSanActivity
import com.pririren.jhsq.uncle.UncleActivity
import com.pririren.jhsq.zhuanpan.ZhuanPanActivity

import kotlinx.android.synthetic.main.activity_creat_room.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreatRoomActivity : AppCompatActivity() {

    lateinit var roomPersonAdapter: RoomPersonAdapter;
    lateinit var handler: Handler;
    lateinit var addRoomBean: AddRoomBean;
    lateinit var messageBean: MessageBean;
    lateinit var dialog: AlertDialog
    lateinit var userBean:UserBean
    lateinit var joinRoomBean: JoinRoomBean
    /**
     * Room number used by the start request and by every game launch; it stays empty in the create
     * path until the addRoom reply has been applied on the main thread.
     */
    var roomno = ""
    /**
     * Stays false until a join reply returns status 1 with data.manager equal to 1; it decides
     * whether a long press offers removal or only a toast.
     */
    var isManager = false
    /**
     * Kept as a field so onActivityResult can hand the same lambda back to WebSocketUtils.
     */
    lateinit var listener: (String) -> Unit

    /**
     * onStart runs again each time the lobby returns to the foreground, for example after a game
     * screen closes, and EventBus rejects registering the same subscriber twice, so the check
     * guards the repeat.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creat_room)

        StatusBarUtil.setTranslucent(this, 0);

        // The game object supplies game_config_id and game_identification to every request below
        // and picks which game screen the joinGame push opens.
        val game = intent.getSerializableExtra("bean") as FlashGameBean.Data.Game
        intent.getStringExtra("configid")

        // The saved user's user_id is compared with the kicked user's id when a kickRoom push
        // arrives.
        userBean= Gson().fromJson(Config.sharedPreferences.getString("user",""),UserBean::class.java)

        actionbar.setBackClick {
            dialog.show()
        }

        val gridLayoutManager = GridLayoutManager(
            this,
            4
        )

        roomPersonAdapter= RoomPersonAdapter(this)


        topgrid.layoutManager = gridLayoutManager
        topgrid.adapter = roomPersonAdapter

        // For the manager, a long press opens a confirm dialog whose positive button sends
        // quit(user) to remove that player; the grid changes only later, when the server pushes a
        // new user list.
        roomPersonAdapter.setRPLongItemClickListener(object :RoomPersonAdapter.LongItemClickListener{
            override fun click(user: User) {
                if (isManager){
                    AlertDialog.Builder(this@CreatRoomActivity)
                        .setMessage("确定要删除吗")
                        .setNegativeButton("取消",
                            DialogInterface.OnClickListener { dialog, which ->
                                Log.e("--","no")
                            })
                        .setPositiveButton("确定",
                            DialogInterface.OnClickListener { dialog, which ->
                                Log.e("--","yes")
                                quit(user)
                            }).show()
                }else{
                    runOnUiThread {
                        Toast.makeText(this@CreatRoomActivity,"只有房主才可以删除玩家",Toast.LENGTH_SHORT).show()
                    }
                }
                Log.e("--",JSON.toJSONString(user))
            }
        })

        val type = intent.getStringExtra("type")

        // Each socket message is parsed twice: fastjson reads the raw type for the joinGame check,
        // and Gson maps the same text into MessageBean for the list pushes. Grid changes go
        // through runOnUiThread, so they run on the main thread whichever thread delivers the
        // message.
        listener = {
            val json = JSON.parseObject(it)

            // each message keeps its own bean: the blocks posted below run after later messages arrive
            val messageBean = Gson().fromJson(it, MessageBean::class.java)
            this.messageBean = messageBean
            if(messageBean.type=="joinRoom") {
                Log.e("--返回", JSON.toJSONString(messageBean.message.userlist))
                runOnUiThread {
                    // Clearing before adding replaces the grid with the server's full userlist, so
                    // repeated pushes never pile up duplicate members.
                    roomPersonAdapter.clear()
                    roomPersonAdapter.add(messageBean.message.userlist)
                }
            }

            if(messageBean.type=="quitRoom") {
                Log.e("--退出返回",JSON.toJSONString(messageBean.message.userlist))
                runOnUiThread {
                    roomPersonAdapter.clear()
                    roomPersonAdapter.add(messageBean.message.userlist)
                }

            }

            if(messageBean.type=="kickRoom") {

                // A kick refreshes the list for everyone; only the client whose own user_id
                // matches the removed id shows the notice and closes.
                runOnUiThread {
                    roomPersonAdapter.clear()
                    roomPersonAdapter.add(messageBean.message.userlist)
                    // the member put out is told and leaves the lobby
                    if (messageBean.message.user_id == userBean.user_id) {
                        Toast.makeText(this, "你已被房主移出房间", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }

            }

            if (json.getString("type") == "joinGame") runOnUiThread {
                when (game.game_identification) {
                    "Turntable" -> {
                        startActivityForResult(Intent(this, ZhuanPanActivity::class.java).putExtra("isDuoren", true).putExtra("roomno",roomno).putExtra("bean", game).putExtra("users",roomPersonAdapter.getUserList()), 0)

                    }

                    "TriggeredMoment" -> {
                        // This branch and the Revolver one fill a Bundle with the same four keys
                        // instead of chaining putExtra; the receiving screen gets the same extras
                        // either way.
                        val intent = Intent(this, UncleActivity::class.java)
                        val bundle: Bundle = Bundle()
                        bundle.putBoolean("isDuoren", true)
                        bundle.putString("roomno",roomno)
                        bundle.putSerializable("bean", game)
                        bundle.putSerializable("users", roomPersonAdapter.getUserList())
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 0)
                    }

                    "Minesweeper" -> {
                        startActivityForResult(Intent(this, MinesSweeperActivity::class.java).putExtra("isDuoren", true).putExtra("roomno",roomno).putExtra("bean", game).putExtra("users", roomPersonAdapter.getUserList()), 0)

                    }

                    "CrocodileTooth" -> {
                        startActivityForResult(Intent(this, EyuActivity::class.java).putExtra("isDuoren", true).putExtra("roomno",roomno).putExtra("bean", game).putExtra("users", roomPersonAdapter.getUserList()), 0)
                    }

                    "Revolver" -> {

                        val bundle: Bundle = Bundle()
                        bundle.putBoolean("isDuoren", true)
                        bundle.putString("roomno",roomno)
                        bundle.putSerializable("bean", game)
                        bundle.putSerializable("users", roomPersonAdapter.getUserList())
                        startActivityForResult(
                            Intent(this, com.pririren.jhsq.zuolun.StartActivity::class.java).putExtras(
                                bundle
                            ), 0
                        )
                    }

                    "BombExpert" -> {
                        startActivityForResult(Intent(this, BombActivity::class.java).putExtra("isDuoren", true).putExtra("roomno",roomno).putExtra("bean", game).putExtra("users", roomPersonAdapter.getUserList()), 0)

                    }

                    "DiceMode" -> {
                        startActivityForResult(Intent(this, DiceActivity::class.java).putExtra("isDuoren", true).putExtra("roomno",roomno).putExtra("bean", game).putExtra("users", roomPersonAdapter.getUserList()), 0)

                    }

                    "Jinling" -> {
                        startActivityForResult(Intent(this, ShiSanActivity::class.java).putExtra("isDuoren", true).putExtra("roomno",roomno).putExtra("bean", game).putExtra("users", roomPersonAdapter.getUserList()), 0)
                    }

                    else -> {

                    }
                }
            }

        }
        // The listener is set before init, so the first reply already reaches it.
        WebSocketUtils().setListener(listener)
        // open the socket and announce this client with its token
        WebSocketUtils.getInstant()
        // The init message is a JSON object of the form {"token": ..., "type": "init"}, sent right
        // after the socket is obtained.
        val json = JSONObject()
        json.put("token", Config.sharedPreferences.getString("token", ""))
        json.put("type", "init")
        WebSocketUtils.send(json.toJSONString())

        // In the create path the joinRoom call is nested inside the addRoom callback, so the
        // creator joins only after the server has returned a room number. It reuses the room's own
        // config id and identification from that reply.
        if (type == "create") {
            HttpUtils().request(
                Config.HJSQ + "api/RoomApi/addRoom",
                FormBody.Builder()
                    .add("token", Config.sharedPreferences.getString("token", ""))
                    .add("game_config_id", game.game_config_id).add(
                        "game_identification",
                        game.game_identification
                    ).build()
            ) {
                Log.e("--", it)

                addRoomBean = Gson().fromJson(it, AddRoomBean::class.java)

                Log.e("--", addRoomBean.data.room_no)
                runOnUiThread {
                    roomno = addRoomBean.data.room_no
                    roomcode.text = addRoomBean.data.room_no
                }

                HttpUtils().request(
                    Config.HJSQ + "api/RoomApi/joinRoom",
                    FormBody.Builder()
                        .add("token", Config.sharedPreferences.getString("token", ""))
                        .add("room_no", addRoomBean.data.room_no)
                        .add("game_config_id", addRoomBean.data.game_config_id).add(
                            "game_identification",
                            addRoomBean.data.game_identification
                        ).build()
                ) {
                    var join = JSON.parseObject(it)

                    // Status 0 shows the server's info text and closes the lobby. Status 1 sets
                    // the manager flag and hides start for non-managers. Any other status changes
                    // nothing, so isManager stays false and start stays visible.
                    if (join.getIntValue("status")==0){
                        runOnUiThread {
                            Toast.makeText(this,join.getString("info"),Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }
                    else if (join.getIntValue("status")==1){
                        // The data field is read as a string and parsed again as an object before
                        // its manager value is checked.
                        if (JSON.parseObject(JSON.parseObject(it).getString("data")).getIntValue("manager")==1){
                            isManager=true
                        }else{
                            isManager=false
                            runOnUiThread {
                                start.visibility= View.GONE
                            }
                        }
                    }



                }


            }
        } else {
            // When joining, the room number comes from the intent and is shown at once, before the
            // server answers.
            roomno = intent.getStringExtra("roomno") as String
            roomcode.text = roomno
            HttpUtils().request(
                Config.HJSQ + "api/RoomApi/joinRoom",
                FormBody.Builder()
                    .add("token", Config.sharedPreferences.getString("token", ""))
                    .add("room_no", roomno)
                    .add("game_config_id", game.game_config_id).add(
                        "game_identification",
                        game.game_identification
                    ).build()
            ) {
                Log.e("--", it)

                var join = JSON.parseObject(it)

                if (join.getIntValue("status")==0){
                    runOnUiThread {
                        Toast.makeText(this,join.getString("info"),Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
                else if (join.getIntValue("status")==1){
                    if (JSON.parseObject(JSON.parseObject(it).getString("data")).getIntValue("manager")==1){
                        isManager=true
                    }else{
                        isManager=false
                        runOnUiThread {
                            start.visibility= View.GONE
                        }
                    }
                }

            }
        }

            // A message with what 0 carries a List<User> that is appended to the grid without
            // clearing it first.
            handler= object :Handler(){
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        0 -> {
                            roomPersonAdapter.add(msg.obj as List<User>)
                        }
                    }
                }
            }

        // On confirm, quitRoom is sent and the lobby closes right away, without waiting for the
        // reply.
        dialog= AlertDialog.Builder(this)
            .setMessage("确定要退出房间吗")
            .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                quitRoom()
                finish()
            })
            .setNegativeButton("取消",
                DialogInterface.OnClickListener { dialog, which ->
                this@CreatRoomActivity.dialog.dismiss()
            })
            .create()

        // Start only asks the server to begin the game. On status 0 the server's info is shown; on
        // status 1 nothing happens here, because the game screen opens when the joinGame push
        // reaches the listener.
        start.setOnClickListener(){


            HttpUtils().request(Config.HJSQ+"api/Game/joinGame", FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .add("room_no",roomno)
                .add("game_config_id",game.game_config_id).build()){
                var joinGame=JSON.parseObject(it);
                if (joinGame.getIntValue("status")==0){
                    runOnUiThread {
                        Toast.makeText(this,joinGame.getString("info"),Toast.LENGTH_SHORT).show()
                    }

                }else if (joinGame.getIntValue("status")==1){

                    runOnUiThread {
                    }

                }

                Log.e("--",it)
            }

        }

        // The quit button, the action bar back arrow and the back key all open the same confirm
        // dialog.
        quit.setOnClickListener(){
            dialog.show()
        }
    }

    /**
     * Unregistering here pairs with the guarded registration in onStart.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a game screen set its own socket listener; the room takes it back when the game ends
        WebSocketUtils().setListener(listener)
    }

    /**
     * Removes the given member by user_id. The room number is read from the displayed code rather
     * than from roomno, and the reply is ignored.
     */
    fun quit(user: User){
        HttpUtils().request(Config.HJSQ+"api/RoomApi/quitRoom", FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .add("room_no",roomcode.text.toString())
            .add("user_id",user.user_id).build()){
        }
    }

    /**
     * With no user_id in the form, this removes the current user. The lobby closes here only when
     * the reply has status 1.
     */
    private fun quitRoom() {
        HttpUtils().request(Config.HJSQ+"api/RoomApi/quitRoom", FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .add("room_no",roomcode.text.toString()).build()){

            if (JSON.parseObject(it).getIntValue("status")==1){
                finish()
            }
        }
    }

    /**
     * Delivered on the main thread. Only the string "quit" is acted on; any other posted string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(o: String) {
        when(o){
            "quit"->{
                quitRoom();
            }
        }
    }

    /**
     * For the back key, super is not called, so the default back handling that would close the
     * activity never runs, and leaving is possible only through the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.show()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
