/*
 * Runs the wire-cutting bomb game, in which one of eight wire views (line1 to line8) is the bomb
 * wire, numbered 1 to 8 and held in bomb. In single-player mode the bomb wire is rolled locally,
 * and CheckFreeNumUtils can block each tap. In multiplayer mode the bomb wire and the next
 * player's id come from the server, through the gameStart HTTP reply and the socket's "startgame"
 * and "cut" messages. A multiplayer tap is allowed only when isThisUser() holds; it updates the
 * local image, then reports the cut over HTTP, and that reply disables the wire. Hitting the bomb
 * shows bombDialog, loads a punishment title into it and arms its restart button through
 * restart(). bomb, nextuid and users are shared by the socket callback, the HTTP callbacks and the
 * click listeners.
 */
package com.pririren.jhsq.bomb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.AddRoomBean
import com.pririren.jhsq.bean.BombStartGame
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.UserView

import kotlinx.android.synthetic.main.activity_bomb.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

/**
 * The isDuoren extra read in onCreate fixes the mode for the activity's whole life, and every
 * listener below branches on it when it runs.
 */
class BombActivity : AppCompatActivity() {

    /**
     * Game configuration taken from the "bean" extra; its game_config_id goes into every
     * BombExpert request. It is assigned only in the multiplayer branch of onCreate, so reading it
     * in single-player mode throws UninitializedPropertyAccessException.
     */
    lateinit var game: FlashGameBean.Data.Game
    lateinit var roomdata: AddRoomBean.Data
    /**
     * Created once in onCreate and reused for every explosion; each call to restart() replaces the
     * listener on its restart button.
     */
    lateinit var bombDialog: BombDialog

    /**
     * True for multiplayer; read from the launch intent and not changed afterwards.
     */
    var isDuoren = false
    /**
     * Room number from the "roomno" extra, sent as room_no in every server request; it keeps its
     * initial value in single-player mode.
     */
    var roomno = ""
    /**
     * Number of the wire that explodes, compared with the tapped wire's number in cutplay.
     * Single-player rolls it with (1..8).random(), which includes both ends, so each wire is
     * equally likely. Multiplayer takes it from the gameStart reply or from a "startgame" message.
     * Example: with bomb = 5, tapping line5 shows the dialog and tapping line2 only cuts that
     * wire.
     */
    var bomb = 0
    /**
     * Current user's id, read from the stored "user" JSON. It is compared with nextuid for turn
     * order and with users[0] to decide who opens the round.
     */
    var thisuid = ""
    /**
     * Filled from server data: the gameStart reply and the nextUserData of each "startgame" and "cut" message.
     * isThisUser() compares it with thisuid to decide whose turn it is.
     */
    var nextuid = ""
    /**
     * Room members, drawn as UserView items in usersbox; each "quitRoom" message replaces the
     * whole list.
     */
    var users: List<User> = ArrayList<User>()


    /**
     * The steps run in order: layout and dialog first, then the mode-specific setup (members,
     * socket listener, and either the first gameStart request or the local roll), then cutplay()
     * installs the wire listeners, and last the rules button is wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bomb)

        StatusBarUtil.setTranslucent(this, 0)

        // Defaults to false, so a launch without the extra runs single-player.
        isDuoren = intent.getBooleanExtra("isDuoren", false)

        // In multiplayer, leaving returns RESULT_CANCELED to the caller and posts the string
        // "quit" on the default EventBus before finishing; single-player just finishes. onKeyDown
        // repeats the same branch for the hardware back key.
        actionbar.setBackClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    setResult(Activity.RESULT_CANCELED, Intent())
                    EventBus.getDefault().post("quit")
                    finish()
                } else {
                    finish()
                }
            }
        })

        bombDialog = BombDialog(this, R.style.dialog)

        //初始化免费次数
        val freeTime = Config.sharedPreferences.getLong("bomb_time", 0)
        // Passes the current time and the stored "bomb_time" value (0 when none is stored) to
        // FreeNumUtils under the "bomb" key. This happens before any tap can consult
        // CheckFreeNumUtils.
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), freeTime, "bomb")

        // Requires a "user" entry in Config.sharedPreferences holding UserBean JSON; thisuid is
        // copied from its user_id field.
        val userbena = Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java)
        thisuid = userbena.user_id

        if (isDuoren) {
            //多人
            roomno = intent.getStringExtra("roomno") as String
            // A multiplayer launch must carry the "roomno", "bean" and "users" extras; each
            // unchecked as-cast throws if its extra is missing or has another type.
            game = intent.getSerializableExtra("bean") as FlashGameBean.Data.Game

            //初始化用户信息view
            users = intent.getSerializableExtra("users") as ArrayList<User>
            // Adds one UserView per member, in list order. The bottom tag text depends only on
            // whether manager equals "1".
            for (user in users) {
                val userview = UserView(this)
                userview.setHead(user.head_picture)
                userview.setNick(user.nickname)
                if (user.manager == "1") {
                    userview.setBotTag("房主")
                } else {
                    userview.setBotTag("房客")
                }

                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // LayoutParams margins are in pixels, so the member views sit 10 px apart.
                params.leftMargin = 10
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                usersbox.addView(userview, params)
            }

            // Every socket message is first parsed as BombStartGame and then dispatched on its
            // type. The view updates are posted through runOnUiThread.
            WebSocketUtils().setListener {
                Log.e("--消息", it)

                // Only a branch whose type string matches does anything, so a type other than
                // "startgame", "cut" or "quitRoom" is logged and otherwise ignored.
                val message: BombStartGame = Gson().fromJson(it, BombStartGame::class.java)

                if (message.type == "startgame") {  //开始游戏
                    runOnUiThread {
                        // Integer.parseInt throws NumberFormatException if bomb_wireway_no is not
                        // a decimal string.
                        bomb = Integer.parseInt(message.message.bomb_wireway_no)
                        // every member learns who moves first, and the wires cut last round can be cut again
                        nextuid = message.message.nextUserData.user_id
                        // Re-enables all eight wires, undoing the disabling done by each cut()
                        // reply in the previous round.
                        for (line in listOf(line1, line2, line3, line4, line5, line6, line7, line8)) line.isEnabled = true

                        Log.e("--", bomb.toString())

                        // Restores the uncut image on every wire; in this file, multiplayer images
                        // are reset only here.
                        line1.setImageResource(R.mipmap.bian_l)
                        line2.setImageResource(R.mipmap.bian_b)
                        line3.setImageResource(R.mipmap.bian_y)
                        line4.setImageResource(R.mipmap.bian_z)
                        line5.setImageResource(R.mipmap.bian_zh)
                        line6.setImageResource(R.mipmap.bian_q)
                        line7.setImageResource(R.mipmap.bian_lv)
                        line8.setImageResource(R.mipmap.bian_fz11)
                    }
                }

                if (message.type == "cut") {  //切线动画
                    // Unlike the "startgame" branch, nextuid is written here outside
                    // runOnUiThread, before the image change is posted, so isThisUser() sees the
                    // new turn as soon as this line runs.
                    nextuid = message.message.nextUserData.user_id

                    // Maps the wire number string to that wire's cut image and plays the cdcut
                    // sound when SettingUtils.music() is on. A value outside "1" to "8" matches no
                    // branch and changes nothing. This branch only redraws the wire; whether it
                    // can be tapped is changed only by cut()'s reply.
                    runOnUiThread { when (message.message.cut_wireway_no) {
                        "1" -> {
                            line1.setImageResource(R.mipmap.bian_l1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "2" -> {
                            line2.setImageResource(R.mipmap.bian_b1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "3" -> {
                            line3.setImageResource(R.mipmap.bian_y1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "4" -> {
                            line4.setImageResource(R.mipmap.bian_z1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "5" -> {
                            line5.setImageResource(R.mipmap.bian_zh1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "6" -> {
                            line6.setImageResource(R.mipmap.bian_q1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "7" -> {
                            line7.setImageResource(R.mipmap.bian_lv1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                        "8" -> {
                            line8.setImageResource(R.mipmap.bian_fz1)
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this, R.raw.cdcut)
                            }
                        }
                    } }
                }

                if (message.type == "quitRoom") {
                    // fastjson reads the raw "message" object here and takes its "userlist" array
                    // as the new member list, in place of the BombStartGame fields used above.
                    val message: JSONObject = JSON.parseObject(JSON.parseObject(it).getString("message"))

                    //刷新users
                    users = JSON.parseArray(message.getString("userlist"), User::class.java) as ArrayList<User>

                    // usersbox is cleared before it is rebuilt, so members who left disappear and
                    // no member is drawn twice.
                    this.runOnUiThread {
                        //刷新用户信息
                        usersbox.removeAllViews()
                        for (user in users) {
                            val userview = UserView(this)
                            userview.setHead(user.head_picture)
                            userview.setNick(user.nickname)
                            if (user.manager == "1") {
                                userview.setBotTag("房主")
                            } else {
                                userview.setBotTag("房客")
                            }

                            val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            usersbox.addView(userview, params)
                        }
                    }
                }
            }

            //第一位用户开始游戏
            if (users[0].user_id == thisuid) {
                // Only the member at users[0] requests gameStart here, so one request opens the
                // first round. The list must hold at least one member, or the index throws.
                duoren()
            }

        } else {
            //单人
            bomb = (1..8).random()
        }


        //拆
        cutplay()


        //游戏规则
        val ruledialog = RuleDialog(this, R.style.dialog22)
        // Each tap fetches the rules again; the reply's data goes into the single RuleDialog
        // created above, which is shown and filled inside runOnUiThread.
        brule.setOnClickListener {
            val httpUtils = HttpUtils();
            val url = Config.HJSQ + "api/ArticleApi/gameRules"
            val body = FormBody.Builder().add("title", "拆弹专家").build();

            httpUtils.request(url, body) {
                Log.e("--", it)
                // The reply must be RuleBean JSON; its data field is passed to setRule.
                val bean = Gson().fromJson(it, RuleBean::class.java)

                runOnUiThread {
                    //游戏规则
                    ruledialog.show()
                    ruledialog.setRule(bean.data)
                }
            }
        }
    }


    /**
     * Does not restart anything by itself. It installs the click listener on bombDialog's restart
     * button and is called right after the dialog is shown on a bomb hit. In multiplayer the
     * button dismisses the dialog, requests a new round through duoren() and re-enables all eight
     * wires, while the wire images wait for the "startgame" handler. In single-player it rolls
     * bomb again and restores the uncut images; wires are never disabled in that mode, because
     * cut() is called only in multiplayer.
     */
    private fun restart() {
        if (isDuoren) {
            //多人重新开始游戏
            bombDialog.setRestart(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bombDialog.dismiss()
                    // duoren() runs for whichever member presses restart, not only for users[0].
                    duoren()

                    line1.isEnabled = true
                    line2.isEnabled = true
                    line3.isEnabled = true
                    line4.isEnabled = true
                    line5.isEnabled = true
                    line6.isEnabled = true
                    line7.isEnabled = true
                    line8.isEnabled = true
                }
            })

        } else {
            //重新开始游戏
            bombDialog.setRestart(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bombDialog.dismiss()
                    // Same uniform roll of 1 to 8 as at startup; the new value applies to the next
                    // tap.
                    bomb = (1..8).random()

                    line1.setImageResource(R.mipmap.bian_l)
                    line2.setImageResource(R.mipmap.bian_b)
                    line3.setImageResource(R.mipmap.bian_y)
                    line4.setImageResource(R.mipmap.bian_z)
                    line5.setImageResource(R.mipmap.bian_zh)
                    line6.setImageResource(R.mipmap.bian_q)
                    line7.setImageResource(R.mipmap.bian_lv)
                    line8.setImageResource(R.mipmap.bian_fz11)
                }
            })
        }
    }

    //是否是该位用户点击
    private fun isThisUser(): Boolean {
        // Turn check for multiplayer taps: true only when the server-assigned next player equals
        // this user. Example: with thisuid "a" and nextuid "b", a tap shows the wait toast and
        // sends nothing.
        return thisuid == nextuid
    }


    /**
     * Installs one click listener per wire. All eight listeners are the same except for the number
     * compared with bomb, the number string passed to cut() and the cut image. A multiplayer tap
     * must pass isThisUser(); a single-player tap must pass
     * CheckFreeNumUtils.checkFreeNum("bomb"), where a true result blocks it with a toast.
     */
    private fun cutplay() {
        line1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("--", SettingUtils.music().toString())
                if (isDuoren) {
                    // Before any server data arrives, nextuid holds its initial value and the tap
                    // is checked against that.
                    if (isThisUser()) {
                        if (1 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            // The dialog is already on screen when getPunish() starts its request,
                            // so the punishment title appears only once the reply arrives.
                            getPunish()
                            // Arms the dialog's restart button; without this call, pressing it
                            // would keep whatever listener was set before, if any.
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            // Uncut line1 shows bian_l and cut line1 shows bian_l1; the "cut"
                            // socket handler draws the same image for the other members.
                            line1.setImageResource(R.mipmap.bian_l1)
                        }
                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // cut() is sent for a miss and for the bomb wire alike, carrying the
                        // tapped wire number and the current bomb value as strings.
                        cut(token, roomno, game.game_config_id, "1", bomb.toString())
                    } else {
                        // Not this user's turn: only a toast is shown, and no request is sent.
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        // The "bomb" key used here is the same one reset in onCreate and updated
                        // by setNumTime below.
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (1 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            // Only an explosion calls setNumTime("bomb"); a miss leaves the
                            // free-play record unchanged.
                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            // A missed wire stays tappable in single-player, and tapping it again
                            // replays the sound and sets the same image.
                            line1.setImageResource(R.mipmap.bian_l1)
                        }
                    }

                }
            }
        })

        // Same flow as line1, with wire number 2 and the bian_b / bian_b1 images.
        line2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("--", SettingUtils.music().toString())
                if (isDuoren) {
                    if (isThisUser()) {
                        if (2 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line2.setImageResource(R.mipmap.bian_b1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // The wire number travels as the string "2"; cut() turns it back into an
                        // Int to choose which view to disable.
                        cut(token, roomno, game.game_config_id, "2", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (2 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            // Same rule as for line1: only a hit updates the free-play record.
                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line2.setImageResource(R.mipmap.bian_b1)
                        }
                    }

                }
            }
        })

        // Same flow as line1, with wire number 3 and the bian_y / bian_y1 images.
        line3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (3 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line3.setImageResource(R.mipmap.bian_y1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // Once the reply to this request arrives, line3 is disabled until the next
                        // "startgame" message or a multiplayer restart.
                        cut(token, roomno, game.game_config_id, "3", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (3 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            // Only the explosion branch records the play for the "bomb" key.
                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line3.setImageResource(R.mipmap.bian_y1)
                        }
                    }
                }
            }
        })

        // Same flow as line1, with wire number 4 and the bian_z / bian_z1 images.
        line4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (4 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line4.setImageResource(R.mipmap.bian_z1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // Example: cut(token, roomno, id, "4", "7") reports a miss on wire 4 while
                        // the bomb is wire 7, then disables line4 when the reply comes back.
                        cut(token, roomno, game.game_config_id, "4", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (4 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            // Only an explosion updates the free-play record here.
                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line4.setImageResource(R.mipmap.bian_z1)
                        }
                    }
                }
            }
        })

        // Same flow as line1, with wire number 5 and the bian_zh / bian_zh1 images.
        line5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (5 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line5.setImageResource(R.mipmap.bian_zh1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // Sent even when wire 5 was the bomb, right after the dialog and restart
                        // wiring.
                        cut(token, roomno, game.game_config_id, "5", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (5 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line5.setImageResource(R.mipmap.bian_zh1)
                        }
                    }
                }
            }
        })

        // Same flow as line1, with wire number 6 and the bian_q / bian_q1 images.
        line6.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (6 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line6.setImageResource(R.mipmap.bian_q1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // The token is read from preferences on each tap, with an empty string as
                        // the default.
                        cut(token, roomno, game.game_config_id, "6", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (6 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line6.setImageResource(R.mipmap.bian_q1)
                        }
                    }
                }
            }
        })

        // Same flow as line1, with wire number 7 and the bian_lv / bian_lv1 images.
        line7.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (7 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line7.setImageResource(R.mipmap.bian_lv1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // nextuid changes only when server data arrives, so until then further
                        // taps by this user still pass isThisUser().
                        cut(token, roomno, game.game_config_id, "7", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (7 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line7.setImageResource(R.mipmap.bian_lv1)
                        }
                    }
                }
            }
        })

        // Same flow as line1, with wire number 8; its uncut image is bian_fz11 and its cut image
        // is bian_fz1.
        line8.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (8 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line8.setImageResource(R.mipmap.bian_fz1)
                        }

                        //多人
                        val token = Config.sharedPreferences.getString("token", "")!!
                        // The last of the eight cut() calls; the numbers "1" to "8" are the only
                        // values any listener passes.
                        cut(token, roomno, game.game_config_id, "8", bomb.toString())
                    } else {
                        Toast.makeText(this@BombActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    //单人
                    if (CheckFreeNumUtils.checkFreeNum("bomb")) {
                        Toast.makeText(this@BombActivity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    } else {
                        if (8 == bomb) {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.bomb)
                            }

                            //炸弹响
                            bombDialog.show()
                            getPunish()
                            restart()

                            FreeNumUtils.setNumTime("bomb")
                        } else {
                            //音乐
                            if (SettingUtils.music()) {
                                val musiciPlayUtils = MusiciPlayUtils()
                                musiciPlayUtils.play(this@BombActivity, R.raw.cdcut)
                            }
                            line8.setImageResource(R.mipmap.bian_fz1)
                        }
                    }
                }
            }
        })
    }

    //开始多人游戏
    private fun duoren() {
        // Asks the server to start a round for this room and game configuration. The reply is read
        // with fastjson rather than a bean class.
        val httpUtils = HttpUtils();
        val url = Config.HJSQ + "api/BombExpert/gameStart"
        val body = FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
                .add("room_no", roomno)
                .add("game_config_id", game.game_config_id)
                .build();

        httpUtils.request(url, body) {
            val jsonobje = JSON.parseObject(it)
            // Status 1 means the round data can be read; any other status shows the server's info
            // text as a toast, and bomb and nextuid keep their previous values.
            if (jsonobje.getIntValue("status") == 1) {
                val data = JSON.parseObject(jsonobje.getString("data"))
                // Set outside runOnUiThread, because only later taps read it. fastjson's
                // getIntValue gives 0 when the key is missing, and 0 matches none of the wires 1
                // to 8.
                bomb = data.getIntValue("bomb_wireway_no")
                // This user_id names the player whose turn comes first; isThisUser() compares it
                // on every multiplayer tap.
                nextuid = data.getString("user_id")
            } else {
                runOnUiThread {
                    Toast.makeText(this, jsonobje.getString("info"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    //切
    private fun cut(token: String, roomno: String, configid: String, cutno: String, bombno: String) {
        // Reports one cut to the server, with both the cut wire and the bomb wire in the form.
        val httpUtils = HttpUtils();
        val url = Config.HJSQ + "api/BombExpert/cut"
        val body = FormBody.Builder().add("token", token)
                .add("room_no", roomno)
                .add("game_config_id", configid)
                .add("cut_wireway_no", cutno)
                .add("bomb_wireway_no", bombno)
                .build();

        // The reply body is never read: whenever the request callback runs, the matching wire is
        // disabled on the UI thread, so it cannot be cut again this round.
        httpUtils.request(url, body) {
            // toInt() throws NumberFormatException for a non-numeric cutno; numbers outside 1 to 8
            // match no branch and disable nothing.
            when (cutno.toInt()) {
                1 -> {
                    runOnUiThread {
                        line1.isEnabled = false
                    }
                }
                2 -> runOnUiThread {
                    line2.isEnabled = false
                }
                3 -> runOnUiThread {
                    line3.isEnabled = false
                }
                4 -> runOnUiThread {
                    line4.isEnabled = false
                }
                5 -> runOnUiThread {
                    line5.isEnabled = false
                }
                6 -> runOnUiThread {
                    line6.isEnabled = false
                }
                7 -> runOnUiThread {
                    line7.isEnabled = false
                }
                8 -> runOnUiThread {
                    line8.isEnabled = false
                }
            }
        }
    }


    fun end() {
        // Sends gameOver for this room and game configuration and ignores the reply. It reads
        // game, so it needs the multiplayer setup from onCreate.
        val httpUtils = HttpUtils();
        val url = Config.HJSQ + "api/BombExpert/gameOver"
        val body = FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
                .add("room_no", roomno)
                .add("game_config_id", game.game_config_id)
                .build();

        httpUtils.request(url, body) {
        }
    }

    //轰炸惩罚
    fun getPunish() {
        // Asks the server for one punishment with punishment_type_id "2" and writes the returned
        // title into bombDialog on the UI thread.
        val httpUtils = HttpUtils();
        val url = Config.HJSQ + "api/GamePunishmentApi/getOneGamePunishment"
        val body = FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
                .add("punishment_type_id", "2")
                .build();

        httpUtils.request(url, body) {
            // The reply must carry a "data" object with a "title" field; it is parsed in two steps
            // because data is read as a string first.
            val data = JSON.parseObject(JSON.parseObject(it).getString("data"))
            val title = data.getString("title")

            runOnUiThread {
                bombDialog.setBombTitle(title)
            }
        }
    }


    //点击返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed (returns true) in both modes, with the same exit behaviour as
        // the action bar back click. event must be non-null because of the !! operator.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDuoren) {
                setResult(Activity.RESULT_CANCELED, Intent())
                EventBus.getDefault().post("quit")
                finish()
            } else {
                finish()
            }
            return true
        }
        // Keys other than back go to the default activity handling.
        return super.onKeyDown(keyCode, event)
    }


}
