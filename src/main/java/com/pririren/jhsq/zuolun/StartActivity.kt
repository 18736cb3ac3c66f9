/*
 * A revolver-loading screen where the player picks a bullet count from one to five, shown by
 * swapping chamber images, and then starts a round in FireActivity. In solo mode the choice lives
 * only in zdnum, the cylinder image is rotated, and the start button passes the count straight on.
 * In multiplayer mode (isDuoren) only the user first in users sends loadBullet and gameStart
 * requests. The server's socket messages "loadbullet" and "startgame" then set zdnum and the
 * images, and open FireActivity with the drawn numbers. The socket listener is built in onCreate
 * and reinstalled in onRestart, and the EventBus registration lets a "quit" string close the
 * screen.
 */
package com.pririren.jhsq.zuolun

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.bean.ZuoLunStart
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.ActionBar

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StartActivity : AppCompatActivity() {

    /**
     * Filled only in multiplayer from the "bean" extra; shangTang and the gameStart request read
     * game_config_id from it, so neither may run in solo mode.
     */
    lateinit var game: FlashGameBean.Data.Game
    /**
     * Bullet count as a string, "1" to "5", sent as "num" to gameStart or passed as the "zdnum"
     * extra in solo mode; multiplayer overwrites it from the server's bulletnum.
     */
    var zdnum = "1"
    var roomno = ""
    /**
     * Order matters: only the user at index 0 may load or start, so an empty list makes any
     * multiplayer tap throw IndexOutOfBoundsException.
     */
    var users = listOf<User>()
    var thisuid = ""

    /**
     * Rebuilt on every solo bullet tap, so each tap starts a fresh animation object.
     */
    lateinit var rotationAnimator: ObjectAnimator

    override fun onStart() {
        super.onStart()
        // onStart runs again on every return from FireActivity, and EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here keeps this screen receiving "quit" while FireActivity is on top.
        EventBus.getDefault().unregister(this)
    }

    var isDuoren = false
    /**
     * Initialised only in the multiplayer branch of onCreate, which is why onRestart checks
     * isDuoren before touching it.
     */
    lateinit var listener: (String) -> Unit

    /** FireActivity sets its own socket listener; back here for the next round (bullets, start) this one takes over again. */
    override fun onRestart() {
        super.onRestart()
        if (isDuoren) WebSocketUtils().setListener(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start3)
        StatusBarUtil.setTranslucent(this, 0)

        findViewById<ActionBar>(R.id.actionbar).setBackClick {
            finish()
        }

        // The !! throws if the screen is opened without extras.
        val extras = intent.extras!!
        // An absent key reads as false, so the screen falls back to solo mode.
        isDuoren = extras.getBoolean("isDuoren")
        val sp = Config.sharedPreferences
        // If no "user" JSON is stored, Gson returns null for the empty string and reading user_id
        // throws.
        val bean = Gson().fromJson(sp.getString("user", ""), UserBean::class.java)
        thisuid = bean.user_id

        if (isDuoren) {
            roomno = extras.getString("roomno")!!
            game = extras.getSerializable("bean") as FlashGameBean.Data.Game
            // Unchecked cast; the extra must really be an ArrayList of User or this throws
            // ClassCastException.
            users = extras.getSerializable("users") as ArrayList<User>

            // Loads one bullet on entry for every player, not only the user at index 0, matching
            // the zdnum default.
            shangTang("1")

            val ws = WebSocketUtils()

            // View updates are wrapped in runOnUiThread so they run on the main thread whichever
            // thread delivers the socket message.
            listener = {
                Log.e("--start消息", it)

                val json = JSON.parseObject(it)
                if (json.getString("type") == "loadbullet") {
                    // The message field is itself a JSON string and is parsed a second time, e.g.
                    // message "{\"bulletnum\":\"3\"}" sets zdnum to "3" and shows the no_3 and zl3
                    // images.
                    val json1 = JSON.parseObject(json.getString("message"))
                    zdnum = json1.getString("bulletnum")
                    // toInt throws on non-numeric text; a number outside 1 to 5 still changes
                    // zdnum but leaves the images as they were.
                    when (zdnum.toInt()) {
                        1 -> {
                            runOnUiThread {
                                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_1)
                                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl1)
                            }
                            Log.e("--", "1")
                        }
                        2 -> {
                            runOnUiThread {
                                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_2)
                                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl2)
                            }
                            Log.e("--", "2")
                        }
                        3 -> {
                            runOnUiThread {
                                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_3)
                                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl3)
                            }
                            Log.e("--", "3")
                        }
                        4 -> {
                            runOnUiThread {
                                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_4)
                                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl4)
                            }
                            Log.e("--", "4")
                        }
                        5 -> {
                            runOnUiThread {
                                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_5)
                                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl5)
                            }
                            Log.e("--", "5")
                        }
                    }
                }
                if (json.getString("type") == "startgame") {

                    // The whole raw message is parsed again, this time with Gson into the typed
                    // start bean.
                    val bean = Gson().fromJson(it, ZuoLunStart::class.java)

                    // The count FireActivity receives is the size of this list, not the loaded
                    // zdnum; three numbers give "3".
                    val nums = bean.message.numbers
                    //这里开始游戏获取开枪子弹数量

                    startActivity(
                        Intent(this, FireActivity::class.java)
                            .putExtra("isDuoren", true)
                            .putExtra("zdnum", nums.size.toString())
                            .putIntegerArrayListExtra("numbers", nums)
                            .putExtras(extras)
                    )
                }
            }
            ws.setListener(listener)
        }

        // The gameStart callback is empty: in multiplayer the round begins only when the
        // "startgame" socket message arrives, for every player including the user who tapped.
        findViewById<RelativeLayout>(R.id.start).setOnClickListener {
            if (isDuoren) {
                // Taps by anyone but the user at index 0 do nothing.
                if (users[0].user_id == thisuid) {
                    HttpUtils().apply {
                        request(
                            Config.HJSQ + "index.php/api/Revolver/gameStart",
                            FormBody.Builder()
                                .add("token", Config.sharedPreferences.getString("token", ""))
                                .add("room_no", roomno)
                                .add("game_config_id", game.game_config_id)
                                .add("num", zdnum)
                                .build()
                        ) {

                        }
                    }

                }
            } else {
                // The forwarded extras still carry isDuoren false, so FireActivity sees solo mode.
                startActivity(
                    Intent(this, FireActivity::class.java).putExtra("zdnum", zdnum)
                        .putExtras(extras)
                )
            }
        }

        // In multiplayer every player hears the sound, but only the user at index 0 sends
        // loadBullet, and the images change later when the "loadbullet" echo arrives; in solo mode
        // they change at once.
        findViewById<TextView>(R.id.zd1).setOnClickListener {
            if (isDuoren) {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                // The same index-0 check as the start button; other players only hear the sound.
                if (users[0].user_id == thisuid) {
                    shangTang("1")
                }
            } else {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_1)
                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl1)
                zdnum = "1"

                // Click listeners already run on the main thread, so this block executes
                // immediately.
                runOnUiThread {
                    // The start angle is 30 degrees per bullet, 1 gives 30 and 5 gives 150, and
                    // the image swings back to 0.
                    rotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.zdbox), "rotation", 30f, 0f)
                    rotationAnimator.interpolator = LinearInterpolator()//不停顿
                    rotationAnimator.repeatCount = 0//动画的重复次数
                    rotationAnimator.duration = 500//动画的持续时间
                    rotationAnimator.start()//动画的开始
                }
            }

        }

        // Same pattern as zd1 with a count of 2 and a 60-degree swing.
        findViewById<TextView>(R.id.zd2).setOnClickListener {
            if (isDuoren) {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                if (users[0].user_id == thisuid) {
                    shangTang("2")
                }
            } else {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_2)
                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl2)
                zdnum = "2"

                runOnUiThread {
                    rotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.zdbox), "rotation", 60f, 0f)
                    rotationAnimator.interpolator = LinearInterpolator()//不停顿
                    rotationAnimator.repeatCount = 0//动画的重复次数
                    rotationAnimator.duration = 500//动画的持续时间
                    rotationAnimator.start()//动画的开始
                }
            }

        }

        // Same pattern with a count of 3 and a 90-degree swing.
        findViewById<TextView>(R.id.zd3).setOnClickListener {
            if (isDuoren) {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                if (users[0].user_id == thisuid) {
                    shangTang("3")
                }
            } else {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_3)
                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl3)
                zdnum = "3"

                runOnUiThread {
                    rotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.zdbox), "rotation", 90f, 0f)
                    rotationAnimator.interpolator = LinearInterpolator()//不停顿
                    rotationAnimator.repeatCount = 0//动画的重复次数
                    rotationAnimator.duration = 500//动画的持续时间
                    rotationAnimator.start()//动画的开始
                }
            }

        }

        // Same pattern with a count of 4 and a 120-degree swing.
        findViewById<TextView>(R.id.zd4).setOnClickListener {
            if (isDuoren) {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                if (users[0].user_id == thisuid) {
                    shangTang("4")
                }
            } else {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_4)
                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl4)
                zdnum = "4"

                runOnUiThread {
                    rotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.zdbox), "rotation", 120f, 0f)
                    rotationAnimator.interpolator = LinearInterpolator()//不停顿
                    rotationAnimator.repeatCount = 0//动画的重复次数
                    rotationAnimator.duration = 500//动画的持续时间
                    rotationAnimator.start()//动画的开始
                }
            }

        }

        // Same pattern with a count of 5; its swing is 150 degrees and lasts 800 ms instead of
        // 500.
        findViewById<TextView>(R.id.zd5).setOnClickListener {
            if (isDuoren) {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                if (users[0].user_id == thisuid) {
                    shangTang("5")
                }
            } else {
                if (SettingUtils.music()) {
                    MusiciPlayUtils().play(this, R.raw.kqiang)
                }
                findViewById<LinearLayout>(R.id.zdnumbox).setBackgroundResource(R.mipmap.zlsq_no_5)
                findViewById<ImageView>(R.id.zdbox).setImageResource(R.mipmap.zlsq_zl5)
                zdnum = "5"

                runOnUiThread {
                    rotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.zdbox), "rotation", 150f, 0f)
                    rotationAnimator.interpolator = LinearInterpolator()//不停顿
                    rotationAnimator.repeatCount = 0//动画的重复次数
                    // The longest swing gets the longest duration, so 150 degrees takes 800 ms.
                    rotationAnimator.duration = 800//动画的持续时间
                    rotationAnimator.start()//动画的开始
                }
            }

        }
    }

    /**
     * Posts the chosen count to loadBullet with the token, room and game config; the callback
     * ignores the reply, so the screen changes only through the "loadbullet" socket message.
     * Requires game to be set, which happens only in multiplayer.
     */
    fun shangTang(num: String) {
        HttpUtils().apply {
            request(
                Config.HJSQ + "index.php/api/Revolver/loadBullet",
                FormBody.Builder()
                    .add("token", Config.sharedPreferences.getString("token", ""))
                    .add("room_no", roomno)
                    .add("game_config_id", game.game_config_id)
                    .add("num", num)
                    .build()
            ) {

            }
        }
    }

    // Closes this screen when a "quit" event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: String) {

        // Every String posted on the default bus reaches this method and is logged, whatever its
        // content.
        Log.e("--o", msg)

        if (msg == "quit") {
            finish()
        }
    }

}
