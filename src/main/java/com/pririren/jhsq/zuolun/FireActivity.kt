/*
 * Runs a revolver game screen in one of two modes, chosen by the "isDuoren" intent extra. In solo
 * mode it loads zdnum bullets into distinct chambers 1–6 locally. Each tap of the fire button
 * advances a chamber counter, and PunishActivity opens when the counter reaches a loaded chamber;
 * a free-count check can block the tap. In multi-user mode it shows each room member, sends shots
 * to the server through kaiqiang, and updates from "startgame" and "shoot" socket messages that
 * name the next shooter, the loaded chambers and the chamber index. When music is enabled in
 * settings, re-enabling the button or opening the punishment screen waits until the sound clip
 * finishes.
 */
package com.pririren.jhsq.zuolun

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.ShootBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.bean.ZuoLunStart
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.UserView
import kotlinx.android.synthetic.main.activity_fire.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FireActivity : AppCompatActivity() {


    /**
     * Set only in multi-user mode, from the "bean" extra; kaiqiang reads its game_config_id, so
     * calling kaiqiang before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var game: FlashGameBean.Data.Game
    var isDuoren = false
    /**
     * Solo chamber counter: it starts at 0 and is incremented before the check, so the first tap
     * tests chamber 1.
     */
    var zdindex = 0
    /**
     * Bullets left, parsed from the "zdnum" string extra; each solo hit lowers it by one and the
     * "x" label shows it.
     */
    var zdnum = 0
    var zd = (1..5).random()
    /**
     * Chambers loaded in solo mode, each a distinct value from 1 to 6.
     */
    var zdlist: MutableList<Int> = ArrayList()
    var roomno = ""
    var bundle: Bundle? = null
    /**
     * Loaded chambers in multi-user mode, taken first from the intent and then replaced by each
     * "startgame" message.
     */
    var numbers= arrayListOf<Int>()
    var users: List<User> = ArrayList()
    var thisuid = ""
    /**
     * Stays empty until a socket message names the next shooter; compared with thisuid to decide
     * whose turn it is.
     */
    var nextuid = ""
    /**
     * Chamber index sent with each shot, overwritten by every "shoot" message; it starts at 1.
     */
    var bulletIndex = 1
    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen returns to view, and registering the same
        // subscriber twice makes EventBus throw, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fire)
        StatusBarUtil.setTranslucent(this, 0)
        // The toolbar back button does the same as the back key in onKeyDown: in multi-user mode
        // it posts "quit" before finishing.
        actionbar.setBackClick(View.OnClickListener {
            if (isDuoren) {
                //退出房间
                EventBus.getDefault().post("quit")
                finish()
            } else {
                finish()
            }
        })
        // A missing or non-numeric "zdnum" extra throws here and stops onCreate.
        zdnum = intent.getStringExtra("zdnum")!!.toInt()
        isDuoren = intent.getBooleanExtra("isDuoren", false)
        if (isDuoren) {
            numbers = intent.getIntegerArrayListExtra("numbers")!!
            bundle = intent.extras!!
            users = bundle!!.getSerializable("users") as ArrayList<User>
        }
        kznum.setText("x" + zdnum)
        Log.e("--", zdnum.toString())

        //按上次游戏时间重置免费次数
        val zuolun_time = Config.sharedPreferences.getLong("zuolun_time", 0)
        // The free count is reset against the previous game's time.
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), zuolun_time, "zuolun")

        // The user id comes from the "user" JSON kept in shared preferences; the fire button
        // compares it with users[0] and nextuid.
        thisuid = Gson().fromJson<UserBean>(
            Config.sharedPreferences!!.getString("user", ""),
            UserBean::class.java
        ).user_id
        //按子弹数量添加子弹图标

        for (i in 0 until zdnum) {
            // One icon per bullet, added in order, so child i stands for bullet i; solo hits mark
            // icons starting from the last one.
            val imageView = ImageView(this)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = 20
            imageView.setImageResource(R.mipmap.icon_zidan_y)
            yzdbox.addView(imageView, layoutParams)
        }



        //单人模式根据枪里的子弹数量生成1到6的随机数字 代表中弹的位置
        var bundle = intent.extras!!
        isDuoren = bundle.getBoolean("isDuoren")

        if (isDuoren) {

            roomno = bundle.getString("roomno")!!

            game = bundle.getSerializable("bean") as FlashGameBean.Data.Game
            users = bundle.getSerializable("users") as ArrayList<User>

            for (user in users) {
                val gameUserView = UserView(this)
                gameUserView.setHead(user.head_picture)
                gameUserView.setNick(user.nickname)
                // Users whose manager field is "1" get the first tag, and all others get the
                // second.
                if (user.manager == "1") {
                    gameUserView.setBotTag("房主")
                }else{
                    gameUserView.setBotTag("房客")
                }
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                userbox.addView(gameUserView, layoutParams)

            }
            //多人模式 使用第一个人开枪 每个枪里的子弹是随机分配的
            WebSocketUtils().setListener {msg->
                Log.e("--消息",msg)
                // fastjson reads only "type", then Gson parses the whole message into the bean for
                // that type; types other than "startgame" and "shoot" are ignored.
                val json = JSON.parseObject(msg)
                val type=json.getString("type")
                if(type == "startgame"){
                    val zuoLunStart = Gson().fromJson<ZuoLunStart>(msg,ZuoLunStart::class.java)

                    nextuid = zuoLunStart.message.nextUserData.user_id
                    numbers = zuoLunStart.message.numbers
                    Log.e("--",zuoLunStart.message.numbers.toString())
                }
                if(type == "shoot"){
                    val shote = Gson().fromJson<ShootBean>(msg,ShootBean::class.java)
                    nextuid = shote.message.nextUserData.user_id
                    // bullet_index arrives as a string; a hit is decided by whether numbers
                    // contains it, so the server's index drives multi-user play rather than a
                    // local counter.
                    bulletIndex = shote.message.bullet_index.toInt()
                    Log.e("--",bulletIndex.toString())

                    // All view changes for a shot result are posted to the UI thread.
                    runOnUiThread { if(numbers.contains(bulletIndex)){
                        if (yzdbox.childCount>0) {
                            // A multi-user hit marks the first icon and leaves the count label
                            // unchanged.
                            val item = yzdbox.getChildAt(0)
                            (item as ImageView).setImageResource(R.mipmap.icon_zidan_hb)
                        }
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this, R.raw.zlkq)
                            MusiciPlayUtils.mediaPlayer!!.setOnCompletionListener {
                                Log.e("--",it.toString())
                                startActivity(Intent(this,PunishActivity::class.java))
                            }
                        }else{
                            startActivity(Intent(this,PunishActivity::class.java))
                        }
                        // After a hit the button stays disabled; only a miss turns it back on.
                        fireopen.isEnabled = false
                    }else{
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this, R.raw.kong)
                            MusiciPlayUtils.mediaPlayer!!.setOnCompletionListener {
                                Log.e("--",it.toString())
                                fireopen.isEnabled = true
                            }
                        }else{
                            fireopen.isEnabled = true
                        }
                    } }
                }

            }
        } else {
            // zdnum must be at most 6: a seventh pass would leave no free chamber, and random() on
            // an empty collection throws NoSuchElementException.
            for (i in 0 until zdnum) {
                // Each bullet goes into a chamber from 1 to 6 not yet loaded: with zdnum 3 the list
                // could be [2, 6, 5].
                val k = ((1..6) - zdlist).random()
                zdlist.add(k)
            }
            //单人模式才有自己生成的
            Log.e("--", zdlist.toString())
        }


        //开火
        fireopen.setOnClickListener {
            if (isDuoren) {
                // The first user in the list fires first, before the server has named anyone;
                // after that only the user the server named as next.
                if(users[0].user_id == thisuid && nextuid == ""){
                    kaiqiang()
                }else{
                    if(isThisUser()){
                        kaiqiang()
                    }else{
                        Toast.makeText(this,"下一位",Toast.LENGTH_SHORT).show()
                    }
                }

            } else {
                //检查次数
                if (CheckFreeNumUtils.checkFreeNum("zuolun")) {
                    // When checkFreeNum returns true, the tap fires nothing and zdindex is not
                    // advanced.
                    Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                } else {
                    zdindex += 1
                    // With zdlist [2, 6, 5], the first tap (zdindex 1) plays the empty sound and
                    // the second tap (zdindex 2) is a hit.
                    if (zdlist.contains(zdindex)) {
                        //游戏次数加一: a game is counted (for non-VIP users) when its bullet fires
                        FreeNumUtils.setNumTime("zuolun")
                        // With music off, the button ends disabled because the later isEnabled =
                        // false runs after this branch; with music on, the completion listener
                        // enables it again when the clip ends.
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this, R.raw.zlkq)
                            MusiciPlayUtils.mediaPlayer!!.setOnCompletionListener {
                                Log.e("--",it.toString())
                                fireopen.isEnabled = true
                                startActivity(Intent(this,PunishActivity::class.java))
                            }
                        }else{
                            fireopen.isEnabled = true
                            startActivity(Intent(this,PunishActivity::class.java))
                        }
                        // zdnum counts the bullets left, so a later hit shows one fewer again.
                        zdnum -= 1
                        // k copies the lowered count for the UI lambda; with 3 bullets, the first
                        // hit gives k = 2, the label reads x2 and child 2, the last of 0–2, is
                        // marked.
                        val k = zdnum
                        //已开枪
                        runOnUiThread { kznum.setText("x" + k)
                            // Marks the fired bullet's icon, counting from the right: the first
                            // hit marks the rightmost.
                            val item = yzdbox.getChildAt(k)
                            (item as ImageView).setImageResource(R.mipmap.icon_zidan_hb)
                        }

                        fireopen.isEnabled = false
                    }else{

                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this, R.raw.kong)
                            MusiciPlayUtils.mediaPlayer!!.setOnCompletionListener {
                                Log.e("--",it.toString())
                                fireopen.isEnabled = true
                            }
                        }else{
                            fireopen.isEnabled = true
                        }

                    }
                }
            }
            Log.e("--位置", zdlist.toString())
        }
    }

    fun gameStart() {

    }

    /**
     * True only when the server has named this user as the next shooter.
     */
    fun isThisUser():Boolean{
        return thisuid == nextuid
    }

    /**
     * Posts the token, room number, game config id and current bulletIndex to the shoot endpoint.
     * The response callback is empty, so the screen updates only when the "shoot" socket message
     * arrives.
     */
    fun kaiqiang(){
        val httpUtils = HttpUtils()
        val params = FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
            .add(
                "room_no",
                roomno
            ).add("game_config_id", game.game_config_id).add("bullet_index",bulletIndex.toString())
            .build()
        httpUtils.request(Config.HJSQ + "index.php/api/Revolver/shoot", params) {

        }
    }

    /**
     * Runs on the main thread, so finish() is safe to call here. Any String posted on EventBus
     * arrives here; everything except "refresh", including the "quit" this screen posts, falls
     * through the when.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: String) {
        Log.e("--", msg)
        when (msg) {
            "refresh" -> {
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // event!! throws if a null event is passed. After finishing, the key still goes to
        // super.onKeyDown.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDuoren) {
                //退出房间
                EventBus.getDefault().post("quit")
                finish()
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
