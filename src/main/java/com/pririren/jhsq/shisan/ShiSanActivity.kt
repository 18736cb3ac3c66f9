/*
 * Runs a card-drawing screen in single-player mode or in a networked room mode. onCreate builds a
 * fixed five-slot strip of -1 entries and requests the poker list, which is requested again in
 * onResume. It reads the logged-in user id and, in room mode, shows the room members, installs a
 * socket listener and lets the room owner start the game. Drawing state (pindex, xindex, psize,
 * paibgs, paibgs1) is shared with the click and message handlers, and refreshData restores it. The
 * draw record lives in pai.txt under filesDir and is deleted on reset and on destroy.
 */
package com.pririren.jhsq.shisan

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.ActionBar
import com.pririren.jhsq.widget.UserView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Random
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class ShiSanActivity : AppCompatActivity() {
    /**
     * Backs the xpailist strip; onCreate and refreshData both seed it with exactly five -1
     * entries.
     */
    lateinit var xiaoPaiAdapter: XiaoPaiAdapter
    var xpians = mutableListOf<Int>()

    /**
     * Holds 52 drawable ids in suit blocks of 13 (heart, plum, spade, square), each ordered A,
     * 2..10, J, Q, K, so index = suitBlock*13 + rank-1; spade 5 is 2*13 + 4 = 30.
     */
    var paibgs = mutableListOf(
        R.mipmap.heart_a,
        R.mipmap.heart_2, R.mipmap.heart_3, R.mipmap.heart_4, R.mipmap.heart_5, R.mipmap.heart_6,
        R.mipmap.heart_7,
        R.mipmap.heart_8, R.mipmap.heart_9, R.mipmap.heart_10, R.mipmap.heart_j,
        R.mipmap.heart_q, R.mipmap.heart_k,
        R.mipmap.plum_a,
        R.mipmap.plum_2, R.mipmap.plum_3, R.mipmap.plum_4, R.mipmap.plum_5, R.mipmap.plum_6,
        R.mipmap.plum_7, R.mipmap.plum_8, R.mipmap.plum_9, R.mipmap.plum_10, R.mipmap.plum_j,
        R.mipmap.plum_q, R.mipmap.plum_k,
        R.mipmap.spade_a,
        R.mipmap.spade_2, R.mipmap.spade_3, R.mipmap.spade_4, R.mipmap.spade_5, R.mipmap.spade_6,
        R.mipmap.spade_7, R.mipmap.spade_8, R.mipmap.spade_9, R.mipmap.spade_10, R.mipmap.spade_j,
        R.mipmap.spade_q, R.mipmap.spade_k,
        R.mipmap.square_a,
        R.mipmap.square_2, R.mipmap.square_3, R.mipmap.square_4, R.mipmap.square_5, R.mipmap.square_6,
        R.mipmap.square_7, R.mipmap.square_8, R.mipmap.square_9, R.mipmap.square_10, R.mipmap.square_j,
        R.mipmap.square_q, R.mipmap.square_k
    )

    /**
     * Runs parallel to paibgs in the same suit and rank order using the _s_ drawables, so one
     * index names the same card in both lists.
     */
    var paibgs1 = arrayListOf(        R.mipmap.heart_s_a,
        R.mipmap.heart_s_2, R.mipmap.heart_s_3, R.mipmap.heart_s_4, R.mipmap.heart_s_5, R.mipmap.heart_s_6,
        R.mipmap.heart_s_7,
        R.mipmap.heart_s_8, R.mipmap.heart_s_9, R.mipmap.heart_s_10, R.mipmap.heart_s_j,
        R.mipmap.heart_s_q, R.mipmap.heart_s_k,
        R.mipmap.plum_s_a,
        R.mipmap.plum_s_2, R.mipmap.plum_s_3, R.mipmap.plum_s_4, R.mipmap.plum_s_5, R.mipmap.plum_s_6,
        R.mipmap.plum_s_7, R.mipmap.plum_s_8, R.mipmap.plum_s_9, R.mipmap.plum_s_10, R.mipmap.plum_s_j,
        R.mipmap.plum_s_q, R.mipmap.plum_s_k,
        R.mipmap.spade_s_a,
        R.mipmap.spade_s_2, R.mipmap.spade_s_3, R.mipmap.spade_s_4, R.mipmap.spade_s_5, R.mipmap.spade_s_6,
        R.mipmap.spade_s_7, R.mipmap.spade_s_8, R.mipmap.spade_s_9, R.mipmap.spade_s_10, R.mipmap.spade_s_j,
        R.mipmap.spade_s_q, R.mipmap.spade_s_k,
        R.mipmap.square_s_a,
        R.mipmap.square_s_2, R.mipmap.square_s_3, R.mipmap.square_s_4, R.mipmap.square_s_5, R.mipmap.square_s_6,
        R.mipmap.square_s_7, R.mipmap.square_s_8, R.mipmap.square_s_9, R.mipmap.square_s_10, R.mipmap.square_s_j,
        R.mipmap.square_s_q, R.mipmap.square_s_k)
    var isFront = false//是否抽正
    /**
     * refreshData resets these three to 0, -1 and 52; psize starts equal to the full deck size.
     */
    var pindex = 0
    var xindex = -1
    var psize = 52
    var typename = ""
    var imgname = ""
    var thisuid = "" //这个用户的uid
    /**
     * Starts empty and is assigned from the gameStart reply; isThisUser compares it with thisuid.
     */
    var nextuid = ""//下一个这个用户
    var isDuoren = false//是否联网模式
    var roomno = ""//房间号

    /**
     * In room mode this is replaced by the list passed in the intent, and users[0] is treated as
     * the room owner everywhere below.
     */
    var users = mutableListOf<User>()//所有用户
    lateinit var shiSanDialog: ShiSanDialog
    lateinit var shiSanRecordDialog: ShiSanRecordDialog
    /**
     * Assigned only in room mode, yet startGame and cut read game_config_id from it, so those
     * calls need room mode to have been set up first.
     */
    lateinit var game: FlashGameBean.Data.Game
    /**
     * The strip is seeded before the network calls, and isDuoren is read from the extras before
     * any room-only setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shi_san)
        StatusBarUtil.setTranslucent(this, 0)
        shiSanDialog = ShiSanDialog(this, R.style.dialog)

        // In room mode a "quit" event is posted on the default EventBus before finishing, so
        // subscribers see it while the activity is still alive; single mode only finishes.
        findViewById<ActionBar>(R.id.actionbar).setBackClick {
            if (isDuoren) {
                EventBus.getDefault().post("quit")
                finish()
            } else
                finish()
        }


        // Missing "shisan_time" reads as 0L; it is passed with the current time to FreeNumUtils
        // under the key "shisan".
        val num: Long = Config.sharedPreferences.getLong("shisan_time", 0L)
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), num, "shisan")


        // User scrolling is disabled, so the strip only changes when the adapter's contents
        // change.
        val layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        // With reverseLayout, adapter position 0 is drawn at the end side and later items extend
        // back toward the start.
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        findViewById<RecyclerView>(R.id.xpailist).layoutManager = layoutManager
        xiaoPaiAdapter = XiaoPaiAdapter(this)
        findViewById<RecyclerView>(R.id.xpailist).adapter = xiaoPaiAdapter
        // The same five -1 placeholders that refreshData restores.
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)

        // onResume calls getPokers as well, so on first launch the request is sent twice: once
        // here and once on resume.
        getPokers()


        // The !! throws if the activity is started without extras; both modes need at least
        // isDuoren.
        val bundle = intent.extras!!
        isDuoren = bundle.getBoolean("isDuoren")
        // The "user" preference holds a UserBean as JSON; only its user_id is kept.
        thisuid = Gson().fromJson(
            Config.sharedPreferences.getString("user", ""),
            UserBean::class.java
        ).user_id

        if (isDuoren) {
            // All three extras are required in room mode; the user list is cast unchecked to
            // ArrayList<User>.
            roomno = bundle.getString("roomno") as String
            game = bundle.getSerializable("bean") as FlashGameBean.Data.Game
            users = bundle.getSerializable("users") as ArrayList<User>
            for (user in users) {
                val userView = UserView(this)
                userView.setHead(user.head_picture)
                userView.setNick(user.nickname)
                // Only manager == "1" is tagged 房主; any other value, including null, is tagged 房客.
                if (user.manager == "1") {
                    userView.setBotTag("房主")
                } else {
                    userView.setBotTag("房客")
                }
                val p = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                p.width = ViewGroup.LayoutParams.WRAP_CONTENT
                p.height = ViewGroup.LayoutParams.WRAP_CONTENT
                findViewById<LinearLayout>(R.id.userbox).addView(userView, p)
            }
            // 房间消息：更新下一个操作的用户
            WebSocketUtils().setListener(ShiSanMessageHandler(this))
            // Only the owner's device sends gameStart from here; the other members do not call it.
            if (users[0].user_id == thisuid) {//房主
                startGame()
            }
        }

        // ShiSanClickListener receives the activity itself and works on its shared drawing state.
        findViewById<RelativeLayout>(R.id.startP).setOnClickListener(ShiSanClickListener(this))

        // In room mode, taps from anyone other than users[0] do nothing.
        findViewById<LinearLayout>(R.id.editbox).setOnClickListener {
            if (isDuoren) {
                if (users[0].user_id == thisuid) {//房主才能编辑
                    startActivity(Intent(this, EditActivity::class.java))
                }
            } else
                startActivity(Intent(this, EditActivity::class.java))
        }

        findViewById<TextView>(R.id.record).setOnClickListener {
            // pai.txt is the local draw record; refreshData and onDestroy delete it.
            val testFile = File(filesDir, "pai.txt")
            if (testFile.exists()) {
                val input = FileInputStream(testFile)
                var allText = ""
                // 逐行输出，保留最后一行
                BufferedReader(InputStreamReader(input)).use { buffReader ->
                    while (true) {
                        val strLine = buffReader.readLine() ?: break
                        println(strLine)
                        allText = strLine
                    }
                }
                // A new dialog is created on every tap that finds the file, so the lateinit field
                // is first assigned here.
                shiSanRecordDialog = ShiSanRecordDialog(this, R.style.dialog)

                shiSanRecordDialog.show()
                shiSanRecordDialog.setData(allText)
            } else {
                // Shown when no record file exists, including right after a reset or a new
                // activity start.
                Toast.makeText(this, "暂无抽牌记录", Toast.LENGTH_SHORT).show()
            }
        }

        // In room mode the owner asks the server for a new round without resetting local state
        // here; single mode resets everything locally through refreshData.
        findViewById<LinearLayout>(R.id.restartbox).setOnClickListener {

            if (isDuoren) {
                if (users[0].user_id == thisuid) {//房主才能编辑
                    startGame()
                }
            } else {
                refreshData()
            }

        }

        var ruleDialog = RuleDialog(this, R.style.dialog22)
        findViewById<ImageView>(R.id.rule).setOnClickListener(RuleClickListener(this, ruleDialog))


    }

    /**
     * Returns true only when the stored next-player id equals this user's id; it is false while
     * nextuid is still empty and thisuid is not.
     */
    fun isThisUser(): Boolean {
        return thisuid == nextuid
    }

    /**
     * Rebuilds both card lists at the full 52, resets the counters, refills the strip with five -1
     * entries and deletes the record. The hint then reads "剩余扑克数量：52张".
     */
    fun refreshData() {
        xindex = -1
        pindex = 0
        psize = 52
        paibgs = mutableListOf(
            R.mipmap.heart_a,
            R.mipmap.heart_2, R.mipmap.heart_3, R.mipmap.heart_4, R.mipmap.heart_5, R.mipmap.heart_6,
            R.mipmap.heart_7,
            R.mipmap.heart_8, R.mipmap.heart_9, R.mipmap.heart_10, R.mipmap.heart_j,
            R.mipmap.heart_q, R.mipmap.heart_k,
            R.mipmap.plum_a,
            R.mipmap.plum_2, R.mipmap.plum_3, R.mipmap.plum_4, R.mipmap.plum_5, R.mipmap.plum_6,
            R.mipmap.plum_7, R.mipmap.plum_8, R.mipmap.plum_9, R.mipmap.plum_10, R.mipmap.plum_j,
            R.mipmap.plum_q, R.mipmap.plum_k,
            R.mipmap.spade_a,
            R.mipmap.spade_2, R.mipmap.spade_3, R.mipmap.spade_4, R.mipmap.spade_5, R.mipmap.spade_6,
            R.mipmap.spade_7, R.mipmap.spade_8, R.mipmap.spade_9, R.mipmap.spade_10, R.mipmap.spade_j,
            R.mipmap.spade_q, R.mipmap.spade_k,
            R.mipmap.square_a,
            R.mipmap.square_2, R.mipmap.square_3, R.mipmap.square_4, R.mipmap.square_5, R.mipmap.square_6,
            R.mipmap.square_7, R.mipmap.square_8, R.mipmap.square_9, R.mipmap.square_10, R.mipmap.square_j,
            R.mipmap.square_q, R.mipmap.square_k
        )

        paibgs1 = arrayListOf(        R.mipmap.heart_s_a,
            R.mipmap.heart_s_2, R.mipmap.heart_s_3, R.mipmap.heart_s_4, R.mipmap.heart_s_5, R.mipmap.heart_s_6,
            R.mipmap.heart_s_7,
            R.mipmap.heart_s_8, R.mipmap.heart_s_9, R.mipmap.heart_s_10, R.mipmap.heart_s_j,
            R.mipmap.heart_s_q, R.mipmap.heart_s_k,
            R.mipmap.plum_s_a,
            R.mipmap.plum_s_2, R.mipmap.plum_s_3, R.mipmap.plum_s_4, R.mipmap.plum_s_5, R.mipmap.plum_s_6,
            R.mipmap.plum_s_7, R.mipmap.plum_s_8, R.mipmap.plum_s_9, R.mipmap.plum_s_10, R.mipmap.plum_s_j,
            R.mipmap.plum_s_q, R.mipmap.plum_s_k,
            R.mipmap.spade_s_a,
            R.mipmap.spade_s_2, R.mipmap.spade_s_3, R.mipmap.spade_s_4, R.mipmap.spade_s_5, R.mipmap.spade_s_6,
            R.mipmap.spade_s_7, R.mipmap.spade_s_8, R.mipmap.spade_s_9, R.mipmap.spade_s_10, R.mipmap.spade_s_j,
            R.mipmap.spade_s_q, R.mipmap.spade_s_k,
            R.mipmap.square_s_a,
            R.mipmap.square_s_2, R.mipmap.square_s_3, R.mipmap.square_s_4, R.mipmap.square_s_5, R.mipmap.square_s_6,
            R.mipmap.square_s_7, R.mipmap.square_s_8, R.mipmap.square_s_9, R.mipmap.square_s_10, R.mipmap.square_s_j,
            R.mipmap.square_s_q, R.mipmap.square_s_k)
        xiaoPaiAdapter.list.clear()
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        xiaoPaiAdapter.add(-1)
        findViewById<TextView>(R.id.hint).text = "剩余扑克数量：" + "" + paibgs.size + "张"

        val file = File(filesDir, "pai.txt")
        if (file.exists()) {
            file.delete()
        }
    }


    /**
     * Runs on every resume as well as in onCreate. The reply replaces pokerlist.
     */
    override fun onResume() {
        super.onResume()
        getPokers()
    }

    /**
     * Posts token, room_no and game_config_id. Only a reply with status 1 updates nextuid from
     * data.user_id; any other status leaves it unchanged.
     */
    private fun startGame() {
        val utils = HttpUtils()
        var url = Config.HJSQ + "index.php/api/Jinling/gameStart";
        val builder = FormBody.Builder()
            .add(
                "token",
                Config.sharedPreferences.getString("token", "")
            )
            .add("room_no", roomno)
        val body = builder
            .add("game_config_id", game.game_config_id)
            .build()
        utils.request(
            url, body
        ) {
            Log.e("--", it)
            val json = JSON.parseObject(it)
            if (json.getIntValue("status") == 1) {
                // The data field is read as a string and parsed again as its own object before
                // user_id is taken.
                val jsonObject = JSON.parseObject(json.getString("data"))
                nextuid = jsonObject.getString("user_id")
            }

        }
    }

    /**
     * Sends the drawn index as poker_number. The reply shows the next-player toast. The next player arrives
     * through the socket listener.
     */
    fun cut(index: Int) {
        val utils = HttpUtils()
        var url = Config.HJSQ + "index.php/api/Jinling/cut";
        val builder = FormBody.Builder()
            .add(
                "token",
                Config.sharedPreferences.getString("token", "")
            )
            .add("room_no", roomno)
        // The drawn index is sent in decimal text; index 7 is posted as "7".
        val body = builder
            .add("game_config_id", game.game_config_id)
            .add("poker_number", index.toString())
            .build()
        utils.request(
            url, body, ShiSanNextListener(this))
    }


    /**
     * Deleting the record here means a new instance of this screen starts with no draw history.
     */
    override fun onDestroy() {
        super.onDestroy()

        val file = File(filesDir, "pai.txt")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Sends only the token, with no room fields, so single and room modes make the same request.
     */
    private fun getPokers() {
        val utils = HttpUtils()
        var url = Config.HJSQ + "index.php/api/Jinling/getPoker";
        val body = FormBody.Builder()
            .add(
                "token",
                Config.sharedPreferences.getString("token", "")
            )
            .build()
        utils.request(
            url, body, PokersHandler)
    }

    companion object {
        /**
         * Lives in the companion object, so one list is shared by every instance and outlives each
         * activity.
         */
        var pokerlist = mutableListOf<String>()
    }

    /**
     * The back key repeats the action-bar back behaviour, including the "quit" event in room mode.
     * The !! throws on a null event, and super still runs after finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDuoren) {
                EventBus.getDefault().post("quit")
                finish()
            } else
                finish()
        }
        return super.onKeyDown(keyCode, event)

    }
}
