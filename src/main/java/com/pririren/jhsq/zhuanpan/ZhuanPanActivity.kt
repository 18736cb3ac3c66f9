/*
 * Runs a spin-the-wheel screen whose sector names come from the server. Spins are local in
 * single-player mode and driven by WebSocket pushes in multi-player mode. onCreate resets the
 * daily free-spin count and loads sectors through getTitles. It also checks VIP status and, when
 * the intent marks the game as multi-player, builds the player row and listens for startgame and
 * quitRoom pushes. lunPanItems and editindex are shared by the sector-tap handler and the confirm
 * button, and editTitle saves a new name and then calls getTitles again so the wheel redraws.
 * Callbacks from HttpUtils, WebSocketUtils and IsVipUtils go through runOnUiThread before touching
 * views.
 */
package com.pririren.jhsq.zhuanpan

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.LPStartBean
import com.pririren.jhsq.bean.LunPanItem
import com.pririren.jhsq.bean.LunPanStartBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.IsVipUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.UserView

import kotlinx.android.synthetic.main.activity_zhuan_pan.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

class ZhuanPanActivity : AppCompatActivity() {
    /**
     * Set only in multi-player mode from the "bean" extra; its game_config_id is sent by the start
     * button, which dereferences it with !!.
     */
    var game: FlashGameBean.Data.Game? = null
    /**
     * Read from the "isDuoren" extra. It picks the start-button path and decides whether leaving
     * the screen posts "quit".
     */
    var isDuoRen = false
    var users:ArrayList<User> = ArrayList()
    /**
     * Sent as room_no to gameStart in multi-player mode.
     */
    var roomno = ""
    var isClick = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhuan_pan)

        StatusBarUtil.setTranslucent(this, 0)
        // In multi-player mode the back arrow posts the string "quit" on EventBus before
        // finishing, matching onKeyDown, so any subscriber learns the player left.
        actionbar.setBackClick(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (isDuoRen) {
                    EventBus.getDefault().post("quit")
                    finish()
                } else {
                    finish()
                }
            }
        })
        // lunpan_time is the stamp written by the last counted single-player spin, or 0 if none
        // has been counted yet; resetFreeNum gets it with the current time.
        val lunpanTime = Config.sharedPreferences.getLong("lunpan_time",0)
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(),lunpanTime,"lunpan")

        getTitles()

        // VIP users get a disabled banner; other users get a clickable "开通VIP" banner that opens
        // VipActivity through the listener on rlvip.
        IsVipUtils().getVip {
            if (it) {
                runOnUiThread {
                    viptitle.setTextColor(Color.parseColor("#ffffff"))
                    rlvip.isEnabled = false
                }
            } else {
                runOnUiThread {
                    rlvip.setBackgroundResource(R.mipmap.bg)
                    viptitle.text = "开通VIP"
                    rlvip.isEnabled = true
                }
            }
        }
        //多人
        isDuoRen = intent.getBooleanExtra("isDuoren", false)
        // The launching intent must carry bean, users and roomno extras, because the non-null
        // casts throw if any is missing.
        if(isDuoRen){
            game = intent.getSerializableExtra("bean") as FlashGameBean.Data.Game
            users =  intent.getSerializableExtra("users") as ArrayList<User>
            roomno = intent.getStringExtra("roomno") as String
            Log.e("--",users.get(0).nickname)
            for (i in users.indices) {
                val user = users.get(i)
                val userView = UserView(this)
                userView.setHead(user.head_picture)
                userView.setNick(user.nickname)
                // A manager value of "1" marks the host (房主); any other value is shown as a guest
                // (房客).
                if (user.manager.equals("1")) {
                    userView.setBotTag("房主")
                } else {
                    userView.setBotTag("房客")
                }
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                usersbox.addView(userView,layoutParams)
            }
            // fastjson reads each push's type and, on quitRoom, the nested "message" field. Gson
            // reads the degree of a startgame push only: a quitRoom "message" may be a JSON
            // string, which the bean's object field cannot take.
            val webSocketUtils = WebSocketUtils()
            webSocketUtils.setListener {
                Log.e("--推送",it)
                var jsonObject =  JSON.parseObject(it)
                // by lazy defers Gson until message is first read inside the startgame branch, so
                // quitRoom pushes never reach it.
                val message by lazy { Gson().fromJson(it,LunPanStartBean::class.java) }
                if (jsonObject.getString("type").equals("startgame")) {
                    runOnUiThread {
                        // The landing angle comes from the push instead of being chosen locally.
                        // The degree string must be numeric, or parseInt throws.
                        lunpan.setLuckAngle(Integer.parseInt(message.message.degree),true)
                        lunpan.startAnim()
                        if (SettingUtils.music()) {
                            MusiciPlayUtils().play(this@ZhuanPanActivity, R.raw.lp);
                        }
                        // Replaces the end callback registered below each time a startgame push
                        // arrives. This one stops the sound only when music is on, and it
                        // re-enables the start button that a successful gameStart reply disabled.
                        lunpan.setLuckPanAnimEndCallBack(object : LuckPanAnimEndCallBack {
                            override fun onAnimEnd(s: String?, integer: Int?) {
                                Log.e("--", """${s} ${integer}""")
                                // A result naming truth (真心话) or dare (大冒险) reveals rllpitem,
                                // which opens PunishActivity; any other result hides it. s must be
                                // non-null because of the !!.
                                if (s!!.contains("真心话")||s.contains("大冒险")) {
                                    rllpitem.visibility = View.VISIBLE
                                    lptitle.text = "${s}"
                                    rllpitem.setOnClickListener {
                                        startActivity(Intent(this@ZhuanPanActivity, PunishActivity::class.java))
                                    }
                                } else {
                                    rllpitem.visibility = View.INVISIBLE
                                }
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils().stop()
                                }
                                start.isEnabled = true
                            }

                        })
                    }
                }
                // The quitRoom payload holds its "message" as JSON text, so it is parsed a second
                // time. Its userlist replaces users, and the row is rebuilt from scratch after
                // removeAllViews.
                if(jsonObject.getString("type").equals("quitRoom")){
                    var messageObject =  JSON.parseObject(jsonObject.getString("message"))
                    users =  JSON.parseArray(messageObject.getString("userlist"), User::class.java) as ArrayList<User>
                    runOnUiThread {
                        usersbox.removeAllViews()
                        for (i in users.indices) {
                            val user = users.get(i)
                            val userView = UserView(this)
                            userView.setHead(user.head_picture)
                            userView.setNick(user.nickname)
                            if (user.manager.equals("1")) {
                                userView.setBotTag("房主")
                            } else {
                                userView.setBotTag("房客")
                            }
                            val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            usersbox.addView(userView,layoutParams)
                        }
                    }
                }
            }
        }
        // Multi-player mode asks the server to start; single-player mode spins straight away
        // within the free quota.
        start.setOnClickListener {
            if(isDuoRen){
                var httpUtils = HttpUtils()
                val url = Config.HJSQ+"index.php/api/Turntable/gameStart"
                var body: FormBody = FormBody.Builder()
                    .add("token", Config.sharedPreferences.getString("token", "")) //用户的token
                    .add("room_no", roomno) //房间号
                    .add("game_config_id", game!!.game_config_id) //转盘对应游戏id
                    .build();
                // A status of "1" only disables the start button; the spin itself waits for the
                // startgame push. Any other status shows the server's info text.
                httpUtils.request(url,body){
                    Log.e("--",it)
                    var jsonObject =  JSON.parseObject(it)
                    if(jsonObject.getString("status").equals("1")){
                        var startBean =  Gson().fromJson(it,LPStartBean::class.java)
                        runOnUiThread { start.isEnabled = false }
                    }else{
                        runOnUiThread {
                            Toast.makeText(this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }else{
                // checkFreeNum returning true means today's free spins are used up, so nothing
                // spins.
                if(CheckFreeNumUtils.checkFreeNum("lunpan"))
                    Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                else{
                    if (SettingUtils.music()) {
                        var mm = MusiciPlayUtils()
                        mm.play(this, R.raw.lp)
                    }
                    // Stays disabled until the end callback re-enables it, which blocks a second
                    // spin mid-animation. The edit box and the previous result are hidden.
                    start.isEnabled = false
                    lunpan.startAnim()
                    rledit.visibility =View.GONE
                    confirm.visibility = View.GONE
                    if (rllpitem.visibility == View.VISIBLE)
                        rllpitem.visibility = View.INVISIBLE
                    // Only non-VIP spins count: the "lunpan" counter is incremented and
                    // lunpan_time is stamped. This happens inside the async VIP callback, after
                    // the spin has started.
                    IsVipUtils().getVip {
                        if (!it) {
                            Config.editor.putInt("lunpan",Config.sharedPreferences.getInt("lunpan",0)+1)
                            Config.editor.putLong("lunpan_time",System.currentTimeMillis())
                            Config.editor.commit()
                        }
                    }
                }
            }
        }
        // Single-player end handler. It stops the sound whatever the music setting and re-enables
        // start.
        lunpan.setLuckPanAnimEndCallBack(object : LuckPanAnimEndCallBack {
            override fun onAnimEnd(s: String?, integer: Int?) {
                Log.e("--", "${s} ${integer}")
                var mm = MusiciPlayUtils()
                mm.stop()
                if (s!!.contains("真心话")||s.contains("大冒险")) {
                    rllpitem.visibility = View.VISIBLE
                    lptitle.text = "${s}"
                    rllpitem.setOnClickListener {
                        startActivity(Intent(this@ZhuanPanActivity, PunishActivity::class.java))
                    }
                } else {
                    rllpitem.visibility = View.INVISIBLE
                }
                start.isEnabled = true
            }

        })
        // element is the tapped sector index. Only VIP users may rename it; they get the edit box
        // prefilled with that sector's current name.
        lunpan.setLunPanItemClick(object :LuckPan.OnItemClickListener{
            override fun itemclick(element: Int) {
                Log.e("--轮盘点击","${element}")
                IsVipUtils().getVip {
                    if (it) {
                        runOnUiThread {
                            // -1 (a tap outside every sector) or an unloaded list edits nothing.
                            if (element !in lunPanItems.indices) return@runOnUiThread
                            editindex = element
                            viptitle.text = "编辑"
                            rllpitem.visibility = View.INVISIBLE
                            viptitle.setTextColor(Color.parseColor("#ffffff"))
                            rlvip.setBackgroundResource(R.mipmap.icon_bg1)
                            titleEdit.setText(lunPanItems.get(element).name.toString())
                            showEditBox()
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this@ZhuanPanActivity,"未开通VIP",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
        rlvip.setOnClickListener {
            startActivity(Intent(this@ZhuanPanActivity, VipActivity::class.java))
        }
        // Saves the text for the sector chosen by the last VIP tap, since editindex is only set
        // there.
        confirm.setOnClickListener {
            editTitle(lunPanItems.get(editindex).id,titleEdit.text.toString())
            Log.e("--","${lunPanItems.get(editindex).id} ${lunPanItems.get(editindex).name}")
        }
        // One dialog instance is reused; each tap on rulezp fetches the rules again before showing
        // it.
        var ruleDialog = RuleDialog(this,R.style.dialog22)
        rulezp.setOnClickListener {
            val httpUtils = HttpUtils()
            val url = Config.HJSQ + "api/ArticleApi/gameRules"
            val body: FormBody = FormBody.Builder()
                .add("title", "轮盘模式") //规则标识
                .build()
            httpUtils.request(url, body){
                Log.e("--", "${it}")
                val ruleBean = Gson().fromJson(it, RuleBean::class.java)
                runOnUiThread {
                    ruleDialog.show()
                    ruleDialog.setRule(ruleBean.data)
                }
            }
        }
    }

    /**
     * Index into lunPanItems of the sector being edited; it starts at 0.
     */
    var editindex =0
    var islun = false
    /**
     * titles[i] is always the name of lunPanItems[i], because getTitles fills both from the same
     * reply.
     */
    var titles = mutableListOf<String>()
    var lunPanItems  = mutableListOf<LunPanItem.Item>()
    var item:LunPanItem.Item? = null

    /**
     * Sends the token with empty room and game_config_id. Both lists are replaced together on the
     * UI thread, so wheel sector indices line up with lunPanItems. For example, data [A, B, C]
     * gives sectors A, B, C, and tapping sector 1 edits B.
     */
    fun getTitles(){
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/Turntable/getTurntableClassifyList"
        val body: FormBody = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", "")) //用户的token
            .add("room", "")
            .add("game_config_id", "")
            .build()
        httpUtils.request(url, body){
            Log.e("--","${it}")
            val lunPanItem = Gson().fromJson(it,LunPanItem::class.java)
            runOnUiThread {
                titles = java.util.ArrayList()
                lunPanItems = lunPanItem.data
                for (data in lunPanItem.data) {
                    titles.add(data.name)
                }
                lunpan.setItems(titles.toTypedArray());
            }
        }
    }


    /**
     * Posts the sector id and its new title. The reply body is ignored: after any reply the edit
     * box is hidden and getTitles reloads, so the wheel shows whatever the server stored.
     */
    private fun editTitle(title_id:String, title_name:String){
        Log.e("--","$title_id$title_name")
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/Turntable/saveTurntableClassify"
        val body: FormBody = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", "")) //用户的token
            .add("room_no", "") //房间号
            .add("game_config_id", "") //游戏配置id
            .add("id",title_id)
            .add("title",title_name)
            .build()
        httpUtils.request(url, body){
            runOnUiThread {
                hideEditBox()
                getTitles()
            }
        }
    }


    fun showEditBox(){
        rledit.visibility = View.VISIBLE
        confirm.visibility = View.VISIBLE
    }
    fun hideEditBox(){
        // Uses INVISIBLE, which keeps the layout space, while the single-player start path hides
        // the same views with GONE.
        rledit.visibility = View.INVISIBLE
        confirm.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        // mediaPlayer is shared through MusiciPlayUtils, so the sound is stopped here to keep it
        // from outliving the screen.
        if(MusiciPlayUtils.mediaPlayer!=null&&MusiciPlayUtils.mediaPlayer!!.isPlaying)
            MusiciPlayUtils.mediaPlayer!!.stop()
        super.onDestroy()
    }

    /**
     * Back in multi-player mode posts "quit" like the toolbar arrow does. The event still goes to
     * super afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isDuoRen) {
                EventBus.getDefault().post("quit")
                finish()
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
