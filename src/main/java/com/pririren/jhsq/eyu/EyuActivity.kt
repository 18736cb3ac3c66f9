/*
 * Runs an eight-tooth pulling game in one activity, either solo with a hidden tooth drawn on the
 * device or in a shared room where the server decides turns and outcomes. In solo mode play()
 * draws bombs, and each tooth handler compares its own number with bombs to either hide that tooth
 * or trigger the bite and the punishment panel. In room mode the activity sends gameStart, cut and
 * gameOver requests, and it changes the teeth and punishment views only when the matching
 * WebSocket messages arrive; nextuid decides whose taps are sent. Both modes share bombs, the ycs
 * tooth ids, getPunish and the play, end and punishment views. The isDuoren flag, read once from
 * the launching intent, picks the branch in the back, play, end and tooth handlers.
 */
package com.pririren.jhsq.eyu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.StartGameBean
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
import com.pririren.jhsq.widget.ActionBar
import com.pririren.jhsq.widget.UserView

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

/**
 * Room state lives in fields rather than locals because the socket listener and the click handlers
 * registered in onCreate read and replace it long after onCreate returns.
 */
class EyuActivity : AppCompatActivity() {
    /**
     * Room members in the order the server lists them. Index 0 is compared with thisuid to decide
     * who sees the play and end buttons, so in room mode the list must hold at least one entry
     * before those checks run. A quitRoom message replaces the whole list.
     */
    var users: ArrayList<User> = arrayListOf()
    var isCurrentUser: Boolean = false
    /**
     * False unless the launching intent carries isDuoren=true. It is set once in onCreate, before
     * any handler can fire.
     */
    var isDuoren: Boolean = false
    /**
     * Assigned only in room mode and read only on room paths (gameStart, cut and gameOver
     * requests), so solo play never touches it. A read before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var game: FlashGameBean.Data.Game
    /**
     * Room number sent with every room request; it stays empty in solo mode.
     */
    var roomno: String = ""
    /**
     * The local user's id. It is compared with users[0].user_id for host-only controls and with
     * nextuid for turns.
     */
    var thisuid: String = ""
    var isFirst = true
    /**
     * Wires everything in one pass: status bar and back button, free-play reset, rule dialog,
     * local identity, room setup with its socket listener, then the play, end and eight tooth
     * handlers. The handlers run only after onCreate returns, so every field they read is already
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eyu)
        val context: Context = this
        StatusBarUtil.setTranslucent(this, 0)
        findViewById<ActionBar>(R.id.actionbar).setBackClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //back onclick
                if (isDuoren) {
                    // Posting "quit" before finish() lets EventBus subscribers react to this
                    // player leaving. No activity result is set on this path, while onKeyDown sets
                    // RESULT_CANCELED.
                    EventBus.getDefault().post("quit")
                    finish()
                } else {
                    finish()
                }
            }
        })
        // The stored time for this game's free plays, 0 when never saved. resetFreeNum gets it
        // with the current time and the "eyu" key here, so it runs before any tooth tap can check
        // the free count.
        val eyu_time = Config.sharedPreferences.getLong("eyu_time", 0)
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), eyu_time, "eyu")
        // Built once; every tap on the rule icon shows this same instance with freshly fetched
        // text.
        val ruleDialog = RuleDialog(context, R.style.dialog22)
        findViewById<ImageView>(R.id.rule).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The rules are requested again on every tap. The UI steps inside the callback go
                // through runOnUiThread, so they run on the main thread whichever thread delivers
                // the reply.
                HttpUtils().request(
                    Config.HJSQ + "api/ArticleApi/gameRules",
                    FormBody.Builder().add("title", "鳄鱼拔牙").build()
                ) {
                    Log.e("--", it.toString())
                    // Gson maps the reply onto RuleBean, and only its data part reaches the
                    // dialog.
                    val ruleBean = Gson().fromJson(it, RuleBean::class.java)
                    runOnUiThread {
                        ruleDialog.show()
                        ruleDialog.setRule(ruleBean.data)
                    }
                }
            }
        })
        // The local user id comes from the "user" JSON saved in shared preferences. The room
        // checks below compare it with users[0] and nextuid.
        thisuid =
            Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java)
                .user_id

        isDuoren = intent.getBooleanExtra("isDuoren", false)
        if (isDuoren) {
            // A room launch must carry the "roomno", "bean" and "users" extras. The !! and the
            // casts throw if any of them is missing or has another type.
            roomno = intent.getStringExtra("roomno")!!
            game = intent.getSerializableExtra("bean") as FlashGameBean.Data.Game
            users = intent.getSerializableExtra("users") as ArrayList<User>
            //判断当前成员
            if (users[0].user_id == thisuid && users[0].manager == "1") {
                findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.play).visibility = View.GONE
            }
            // One UserView per member, in list order. An entry with manager "1" gets the first tag
            // and every other entry gets the second.
            users.forEach {
                var user = it
                var userView = UserView(context)
                userView.setHead(user.head_picture)
                userView.setNick(user.nickname)
                if (user.manager == "1") {
                    userView.setBotTag("房主")
                } else {
                    userView.setBotTag("房客")
                }
                // The 10 px left margin spaces the avatars.
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.leftMargin = 10
                findViewById<LinearLayout>(R.id.usersbox).addView(
                    userView,
                    layoutParams
                )

            }
            //监听大厅消息
            WebSocketUtils().setListener { msg ->
                Log.e("--消息", msg)
                // Each branch parses msg again and tests its "type" field. A message carries one
                // type, so at most one of the four branches acts, and types other than startgame,
                // cut, gameover and quitRoom are ignored.
                if (JSON.parseObject(msg).getString("type") == "startgame") {
                    val startGameBean = Gson().fromJson(msg, StartGameBean::class.java)
                    // The server's bomb tooth goes into the shared bombs, so every later tap sends
                    // it back with the cut request. toInt throws NumberFormatException if the
                    // field is not a decimal integer.
                    bombs = startGameBean.message.bomb_tooth_no.toInt()
                    // every member learns who pulls first
                    nextuid = startGameBean.message.nextUserData.user_id
                    // Resets the screen for a fresh round: normal background, punishment panel
                    // hidden, all eight teeth shown. INVISIBLE keeps the panel's layout space.
                    runOnUiThread {
                        //开始战斗
                        findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu)
                        findViewById<RelativeLayout>(R.id.rlpunish).visibility = View.INVISIBLE
                        for (i in 0 until ycs.size) {
                            val yc = ycs[i]
                            findViewById<ImageView>(yc).visibility = View.VISIBLE
                        }
                    }
                }
                // In room mode a tooth disappears only here, when the cut broadcast arrives, and
                // never in the reply to cut(). The same message also moves the turn through
                // nextuid.
                if (JSON.parseObject(msg).getString("type") == "cut") {
                    val cutBean = Gson().fromJson(msg, StartGameBean::class.java)
                    if (cutBean.type == "cut") {
                        //用户点击
                        nextuid = cutBean.message.nextUserData.user_id//下个人的id
                        //更新ui
                        runOnUiThread { when (cutBean.message.cut_tooth_no) {
                            "1" -> findViewById<ImageView>(R.id.one).visibility =
                                View.INVISIBLE
                            "2" -> findViewById<ImageView>(R.id.two).visibility =
                                View.INVISIBLE
                            "3" -> findViewById<ImageView>(R.id.three).visibility =
                                View.INVISIBLE
                            "4" -> findViewById<ImageView>(R.id.four).visibility =
                                View.INVISIBLE
                            "5" -> findViewById<ImageView>(R.id.five).visibility =
                                View.INVISIBLE
                            "6" -> findViewById<ImageView>(R.id.six).visibility =
                                View.INVISIBLE
                            "7" -> findViewById<ImageView>(R.id.seven).visibility =
                                View.INVISIBLE
                            "8" -> findViewById<ImageView>(R.id.eight).visibility =
                                View.INVISIBLE
                        } }
                        // Both numbers arrive as strings and are compared as integers. With
                        // cut_tooth_no "3" and bomb_tooth_no "5", only tooth three hides and the
                        // next player moves. With "5" and "5" the tooth hides first, and this
                        // block then hides the rest and shows the bite.
                        if (cutBean.message.cut_tooth_no.toInt() == cutBean.message.bomb_tooth_no.toInt()) {
                            runOnUiThread {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(this@EyuActivity, R.raw.eyubizui)
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                // Every device that receives the biting cut message sends its own
                                // punishment request and shows the title it gets back.
                                getPunish()
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                // Only the first listed member gets the end button, whose tap
                                // sends gameOver; everyone else waits for the gameover broadcast.
                                if (users[0].user_id == thisuid) {
                                    findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.end).visibility = View.GONE
                                }
                            }
                        }
                        Log.e(
                            "--tooth",
                            "${cutBean.message.cut_tooth_no} ${cutBean.message.bomb_tooth_no}"
                        )
                    }
                }
                // Returns each device to its idle state. The first listed member gets play back
                // and loses end and the panel; everyone else has play and end hidden and waits for
                // that member to start the next round.
                if (JSON.parseObject(msg).getString("type") == "gameover") {
                    //游戏结束
                    runOnUiThread {
                        if (users[0].user_id == thisuid) {
                            //房主出现开始按钮
                            if (findViewById<ImageView>(R.id.play).visibility == View.GONE) {
                                findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
                            }
                            if (findViewById<RelativeLayout>(R.id.rlpunish).visibility == View.VISIBLE) {
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility = View.GONE
                            }
                            findViewById<ImageView>(R.id.end).visibility = View.GONE
                        } else {
                            //房客出现等待
                            findViewById<ImageView>(R.id.play).visibility = View.GONE
                            findViewById<ImageView>(R.id.end).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rlpunish).visibility = View.INVISIBLE
                        }
                    }
                }
                // Rebuilds the member list and the avatar row from message.userlist. Afterwards
                // users[0] is whoever the server lists first, and the play, end and gameover
                // checks follow that new order.
                if (JSON.parseObject(msg).getString("type") == "quitRoom") {
                    //房间人员更新
                    val jsonObject = JSON.parseObject(msg)
                    val jsonObjectmsg =
                        JSON.parseObject(jsonObject.getString("message"))
                    users = JSON.parseArray(jsonObjectmsg.getString("userlist"), User::class.java) as ArrayList<User>
                    //更新UI
                    runOnUiThread {
                        // The old avatars are cleared before the new list is added, so members who
                        // left disappear instead of piling up.
                        findViewById<LinearLayout>(R.id.usersbox).removeAllViews()
                        users.forEach {
                            var user = it
                            var userView = UserView(this@EyuActivity)
                            userView.setHead(user.head_picture)
                            userView.setNick(user.nickname)
                            if (user.manager == "1") {
                                userView.setBotTag("房主")
                            } else {
                                userView.setBotTag("房客")
                            }
                            val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            findViewById<LinearLayout>(R.id.usersbox).addView(
                                userView,
                                layoutParams
                            )

                        }
                    }
                }
            }
        }

        // In room mode only the first listed member can start. The tap sends gameStart; a status 0
        // reply shows the server's info text, status 1 stores the first turn's user_id in nextuid
        // and hides the button, and any other status is ignored. In solo mode the tap hides the
        // button and starts a local round through play().
        findViewById<ImageView>(R.id.play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    isThisUser()//判断当前成员
                    if (users[0].user_id == thisuid)
                        HttpUtils().request(
                            Config.HJSQ + "api/CrocodileTooth/gameStart",
                            FormBody.Builder()
                                .add(
                                    "token",
                                    Config.sharedPreferences.getString("token", "")
                                )
                                .add("room_no", roomno)
                                .add("game_config_id", game.game_config_id)
                                .build()
                        ) {
                            Log.e("--牙齿", it)
                            // fastjson's getIntValue yields 0 when status is missing, so such a
                            // reply takes the error branch and toasts whatever info holds.
                            val jsonObject = JSON.parseObject(it)
                            if (jsonObject.getIntValue("status") == 0) {
                                //发生错误
                                runOnUiThread {
                                    Toast.makeText(
                                        this@EyuActivity,
                                        jsonObject.getString("info"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } else if (jsonObject.getIntValue("status") == 1) {
                                val data = JSON.parseObject(jsonObject.getString("data"))
                                // Setting nextuid from the reply lets the starter's taps pass
                                // isThisUser before the startgame broadcast arrives; the broadcast
                                // then sets it again.
                                nextuid = data.getString("user_id")
                                runOnUiThread {
                                    //隐藏开始按钮
                                    findViewById<ImageView>(R.id.play).visibility = View.GONE
                                }

                            }
                        }
                } else {
                    if (isDuoren) {
                        //多人游戏
                    } else {
                        //单人游戏
                        //开始游戏
                        findViewById<ImageView>(R.id.play).visibility = View.GONE
                        play()
                    }

                }


            }
        })

        // End appears only after a bite. In room mode the tap hides the button and sends gameOver,
        // and the reset waits for the gameover broadcast. In solo mode it resets at once: play
        // comes back and the panel goes. The teeth stay hidden and the bite background stays until
        // play() runs.
        findViewById<ImageView>(R.id.end).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isDuoren) {
                    //多人游戏结束
                    findViewById<ImageView>(R.id.end).visibility = View.GONE
                    isFirst = false
                    end()
                } else {
                    //单人游戏结束
                    if (findViewById<ImageView>(R.id.play).visibility == View.GONE) {
                        findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
                    }
                    if (findViewById<RelativeLayout>(R.id.rlpunish).visibility == View.VISIBLE) {
                        findViewById<RelativeLayout>(R.id.rlpunish).visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.end).visibility = View.GONE
                    isFirst = false
                }
            }
        })


        // The eight tooth handlers differ only in their number (1 to 8) and the view they hide. In
        // room mode a tap is sent only on the local player's turn, with the tooth number and the
        // current bombs. In solo mode the order of checks matters: free-play limit first, then -1
        // for no round, then the bomb match.
        findViewById<ImageView>(R.id.one).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        // In room mode bombs is written only by the startgame message, so this
                        // sends back the server's own bomb tooth.
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "1",
                            bombs.toString()
                        )
                    } else {
                        // Not this player's turn, so nothing is sent and no tooth changes.
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //这里单人状态
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // -1 is the starting value of bombs. play() replaces it with a number from
                        // 1 to 8, so while it is still -1 a tap only prompts.
                        if (bombs == -1) {
                            toast()
                        } else {
                            // This branch is the bite. It hides every tooth, so no further tap can
                            // reach this handler until play() shows them again. bombs keeps its
                            // value until then. The bite uses up a free play: for a non-VIP user
                            // setNumTime adds one to "eyu" and saves "eyu_time", which onCreate
                            // passes back to FreeNumUtils.resetFreeNum.
                            if (bombs == 1) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                // Wrong tooth: only this tooth hides and the round goes on.
                                // Example: play() drew 5, so tapping tooth 1 plays the tap sound
                                // and hides tooth one, and a later tap on tooth 5 bites.
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.one).visibility = View.INVISIBLE
                            }
                        }
                    }
                }

            }
        })
        // Same flow as tooth one, with number 2 sent in room mode and compared with bombs in solo
        // mode.
        findViewById<ImageView>(R.id.two).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "2",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // Solo bite for tooth two: every tooth hides, the panel shows, a
                            // punishment is fetched and a play is recorded. With bombs 7, this tap
                            // instead only hides tooth two.
                            if (bombs == 2) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                // Each bite records one use here; a wrong tap records nothing,
                                // however many teeth it clears.
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.two).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        })
        // Tooth three follows the same order of checks; only its number and hidden view differ.
        findViewById<ImageView>(R.id.three).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "3",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // With bombs 3 this tap bites. With any other number from 1 to 8 it
                            // hides tooth three and waits for the next tap.
                            if (bombs == 3) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.three).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        })
        // Tooth four, same flow; the room tap sends "4" as cut_tooth_no.
        findViewById<ImageView>(R.id.four).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "4",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // Example: after play() drew 4, teeth one to three can be hidden in
                            // any order, and the first tap on tooth four shows the bite and the
                            // end button.
                            if (bombs == 4) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.four).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        })
        // Tooth five, same flow as the others.
        findViewById<ImageView>(R.id.five).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "5",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // The bite also hides the play button, so the only way on is the end
                            // button, which brings play back.
                            if (bombs == 5) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.five).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        })
        // Tooth six, same flow as the others.
        findViewById<ImageView>(R.id.six).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "6",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // Bite for tooth six. The eyu1 background and the rlpunish panel
                            // remain until the end tap and the next play() reset them.
                            if (bombs == 6) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.six).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        })
        // Tooth seven, same flow as the others.
        findViewById<ImageView>(R.id.seven).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "7",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // With bombs 7 this bites; otherwise tooth seven hides. A hidden tooth
                            // cannot be tapped again until play() shows all teeth.
                            if (bombs == 7) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.seven).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        })
        // Tooth eight, the last of ycs; same flow as the others.
        findViewById<ImageView>(R.id.eight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isDuoren) {
                    if (isThisUser()) {
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@EyuActivity, R.raw.eyudianji)
                        }
                        cut(
                            Config.sharedPreferences.getString("token", "")!!,
                            roomno,
                            game.game_config_id,
                            "8",
                            bombs.toString()
                        )
                    } else {
                        Toast.makeText(this@EyuActivity, "下一位", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //判断免费次数
                    if (CheckFreeNumUtils.checkFreeNum("eyu")) {
                        Toast.makeText(
                            this@EyuActivity,
                            "今日免费次数已用完",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //这里单人状态
                        if (bombs == -1) {
                            toast()
                        } else {
                            // If the other seven teeth have all been hidden without a bite, bombs
                            // must be 8, so this tap bites.
                            if (bombs == 8) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyubizui
                                    )
                                }
                                //被电
                                findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu1)
                                for (i in 0 until ycs.size) {
                                    val yc = ycs[i]
                                    findViewById<ImageView>(yc).visibility = View.INVISIBLE
                                }
                                findViewById<RelativeLayout>(R.id.rlpunish).visibility =
                                    View.VISIBLE
                                getPunish()
                                FreeNumUtils.setNumTime("eyu")
                                findViewById<ImageView>(R.id.end).visibility = View.VISIBLE
                                //开始按钮移除
                                findViewById<ImageView>(R.id.play).visibility =
                                    View.GONE
                            } else {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().play(
                                        this@EyuActivity,
                                        R.raw.eyudianji
                                    )
                                }
                                findViewById<ImageView>(R.id.eight).visibility = View.INVISIBLE
                            }
                        }
                    }

                }
            }
        })
    }

    /**
     * Draws uniformly from 1 through 8 inclusive, the same range as the tooth numbers the solo
     * handlers compare against.
     */
    private fun getRandomNum(): Int {
        return (1..8).random()
    }

    //开始游戏
    fun play() {
        // Solo rounds only. The hidden tooth is drawn first, then the normal background returns
        // and all eight teeth show again, so teeth hidden in the last round can be tapped again.
        bombs = getRandomNum()
        findViewById<ConstraintLayout>(R.id.rltop).setBackgroundResource(R.mipmap.eyu)
        for (i in 0 until ycs.size) {
            var yc = ycs[i]
            findViewById<ImageView>(yc).visibility = View.VISIBLE
        }
    }

    /**
     * Tooth view ids in number order, so index i holds tooth i+1. Property initializers run during
     * construction, so the list is ready before onCreate although it is declared after it.
     */
    var ycs = mutableListOf<Int>(
        R.id.one,
        R.id.two,
        R.id.three,
        R.id.four,
        R.id.five,
        R.id.six,
        R.id.seven,
        R.id.eight
    )

    /**
     * Starts empty, so as long as the local id is not empty, no room tap goes out until a
     * gameStart reply or a startgame or cut broadcast names a player.
     */
    var nextuid: String = ""
    /**
     * The local player may cut only while their id equals nextuid. nextuid is set from the
     * gameStart reply and from each "startgame" and "cut" broadcast, so the turn passes only when the server
     * reports it.
     */
    internal fun isThisUser() =
        thisuid == nextuid

    //拔牙点击
    private fun cut(
        token: String,
        roomno: String,
        configid: String,
        cutno: String,
        bombno: String
    ) {
        Log.e("--", "$token $roomno $configid $cutno $bombno")
        // Only a status 0 reply is acted on, with a toast of the server's info text. On success
        // nothing changes here; hiding the tooth, moving nextuid and showing a bite all wait for
        // the cut broadcast.
        HttpUtils().request(
            Config.HJSQ + "api/CrocodileTooth/cut",
            FormBody.Builder()
                .add(
                    "token",
                    token
                )
                .add("room_no", roomno)
                .add("game_config_id", configid)
                .add(
                    "cut_tooth_no",
                    cutno
                )
                .add("bomb_tooth_no", bombno)
                .build()
        ) {
            Log.e("--拔", it)
            val jsonObject = JSON.parseObject(it)
            if (jsonObject.getIntValue("status") == 0) {
                //发生错误
                runOnUiThread {
                    Toast.makeText(
                        this@EyuActivity,
                        jsonObject.getString("info"),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }
    }

    /**
     * Sends gameOver for the room. The reply is only logged, and the screens reset when the
     * gameover broadcast arrives.
     */
    fun end() {
        HttpUtils().request(
            Config.HJSQ + "api/CrocodileTooth/gameOver",

            FormBody.Builder()
                .add(
                    "token",
                    Config.sharedPreferences.getString("token", "")
                )
                .add("room_no", roomno)
                .add("game_config_id", game.game_config_id)
                .build()
        ) {
            Log.e("--结束", it)
        }
    }

    /**
     * Shown by solo tooth taps while bombs is still -1, before any round has started.
     */
    fun toast() {
        Toast.makeText(this, "点击开始游戏", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * -1 marks no round. Being in the companion object, bombs belongs to the class and not to
         * one activity instance, so a later EyuActivity in the same process starts with whatever
         * value the last round left.
         */
        var bombs = -1
    }

    /**
     * Fetches one punishment and writes its title into punish_title. Both callers show rlpunish
     * first, so the title fills in when the reply arrives.
     */
    fun getPunish() {
        //接口地址：api/GamePunishmentApi/getOneGamePunishment
        //参数：punishment_type_id
        HttpUtils().request(
            Config.HJSQ + "api/GamePunishmentApi/getOneGamePunishment",

            FormBody.Builder()
                .add(
                    "token",
                    Config.sharedPreferences.getString("token", "")
                )
                .add("punishment_type_id", "2")
                .build()
        ) {
            // The reply's data field must be a JSON object that has a title.
            val jsonObject = JSON.parseObject(it)
            val data = JSON.parseObject(jsonObject.getString("data"))
            val title = data.getString("title")
            runOnUiThread {
                findViewById<TextView>(R.id.punish_title).setText(title)
            }
        }
    }

    /**
     * Only the back key is consumed, by returning true; every other key goes to the default
     * handling. event!! requires a non-null event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            // Room mode also sets RESULT_CANCELED with an empty Intent for the calling activity
            // before it posts "quit" and finishes.
            if (isDuoren) {
                // The "quit" post lets subscribers react to this player leaving the room.
                setResult(Activity.RESULT_CANCELED, Intent())
                EventBus.getDefault().post("quit")

                finish()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)

    }


}
