/*
 * A 40-cell minesweeper board: tapping a cell that hides a mine plays an explosion, shows a
 * punishment dialog and lowers the remaining-mine count, and hitting the last mine offers a new
 * round. In single-player mode the mines are chosen locally from the count picked on the slider
 * dialog. In room mode (isDuoren) the chosen count goes to the server through selectNum and then
 * gameStart. Mine cells, whose turn it is and every cut then arrive through the WebSocket
 * listener, and a tap only sends a cut request on this user's turn. Mine lists and server messages
 * number cells 1 to 40 while adapter positions run 0 to 39, so every conversion adds or subtracts
 * one.
 */
package com.pririren.jhsq.mines

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpResult
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.ToastUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.UserView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_mines_sweeper2.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

class MinesSweeperActivity : AppCompatActivity() {

    /**
     * Built near the end of onCreate. A message with what 0 plays the miss sound and what 1 plays
     * the hit sound; the click and cut paths below post to it.
     */
    var handler: Handler? = null
    var bombAdapter: BombAdapter? = null
    var mediaPlayer: MediaPlayer? = null
    var canClickDialog: CanClickDialog? = null
    var minesNumDialog: MinesNumDialog? = null
    var punishDialog: PunishDialog? = null
    /**
     * Cell numbers (1 to 40) that still hold a mine; a hit removes its number, so the size is the
     * remaining count shown in barhint.
     */
    var mineslist = mutableListOf<Int>()
    /**
     * The labels "0" to "39", filled once in onCreate and added to the adapter again after every
     * board reset.
     */
    var datalist = ArrayList<String>()
    var enum = ""
    /**
     * Read from the intent; it stays false when the extra is missing, which selects single-player
     * mode.
     */
    var isDuoren = false
    var roomno = ""
    /**
     * Room members from the intent, replaced whenever a quitRoom message arrives; users[0] decides
     * who picks the first mine count.
     */
    var users = ArrayList<User>()
    /**
     * The logged-in user's id, compared with nextuid before a tap is sent and with the cutting
     * user's id to decide who is punished.
     */
    var user_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mines_sweeper2)
        StatusBarUtil.setTranslucent(this, 0)
        back.setOnClickListener {
            if (isDuoren) {
                EventBus.getDefault().post("quit")
                finish()
            } else {
                finish()
            }
        }

        // Passes the current time and the stored "saolei_time" (0 when absent) to resetFreeNum
        // under the "saolei" key.
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), Config.sharedPreferences.getLong("saolei_time", 0), "saolei")

        canClickDialog = CanClickDialog(this, R.style.dialog24)
        minesNumDialog = MinesNumDialog(this, R.style.dialog23)
        punishDialog = PunishDialog(this, R.style.dialog23)
        // The current value (false) is the default, so a missing extra keeps single-player mode.
        isDuoren = intent.getBooleanExtra("isDuoren", isDuoren)

        // The logged-in user comes from the JSON stored under "user" in shared preferences.
        val user = Gson().fromJson(Config.sharedPreferences!!.getString("user", ""), User::class.java)
        user_id = user.user_id

        if (isDuoren) {
            // The game bean, room number and member list come only from the intent, so game is
            // null in single-player mode.
            game = intent.getSerializableExtra("bean") as FlashGameBean.Data.Game
            roomno = intent.getStringExtra("roomno") as String
            Log.e("--房间号", roomno)
            users = intent.getSerializableExtra("users") as ArrayList<User>
            // One UserView per member: a member whose manager field is "1" gets the host tag and
            // everyone else the guest tag.
            for (user2 in users){
                val userView = UserView(this)
                userView.setHead(user2.head_picture)
                userView.setNick(user2.nickname)
                if (user2.manager=="1"){
                    userView.setBotTag("房主")
                }else{
                    userView.setBotTag("房客")
                }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT

                topuser.addView(userView,params)
            }

            // Only the first listed member picks the opening mine count; everyone else just
            // receives the choiceMineNumber and startgame messages.
            if (users[0].user_id == user.user_id) {
                minesNumDialog!!.show()
                minesNumDialog!!.setOnChangeLisetener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                        minesNumDialog!!.getNumHint().setText(i.toString())
                        // num tracks the slider here; selectNum sets it to the confirmed count
                        // too, unmoved slider included. The single-player slider leaves num unset.
                        num = i.toString()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
                // The slider's value drives barhint and is then sent through selectNum, which
                // leads to gameStart.
                minesNumDialog!!.setSubmit(View.OnClickListener {
                    minesNumDialog!!.dismiss()
                    barhint.setText("剩余地雷" + minesNumDialog!!.getNum())
                    selectNum(minesNumDialog!!.getNum())
                })
            }

            // Each message is a JSON object with a "type" and a "message" field, and the "message"
            // field is itself a JSON string parsed again below. View updates inside the listener
            // are wrapped in runOnUiThread.
            WebSocketUtils().setListener {
                val jsonObject = JSON.parseObject(it)
                Log.e("--", jsonObject.toString())
                val type = jsonObject.getString("type")
                val msg = JSON.parseObject(jsonObject.getString("message"))
                // Only records the count; the board is not touched until startgame arrives.
                if (type == "choiceMineNumber") {
                    num = msg.getString("mine_number")
                    Log.e("--剩余地雷", msg.getString("mine_number"))
                }
                // Starts a round: the numbers array holds the mine cells (1-based). The board
                // reset clears the adapter, removes the RecyclerView's children, swaps in the same
                // adapter with recycling and clears the recycled pool, then adds datalist again.
                // This brings every cell back with its cover visible.
                if (type == "startgame") {
                    val numbers = JSON.parseArray(msg.getString("numbers"))
                    // every member learns who moves first; the last round's mines are dropped
                    nextuid = JSON.parseObject(msg.getString("nextUserData")).getString("user_id")
                    mineslist.clear()
                    for (number in numbers) {
                        mineslist.add(number as Int)
                    }
                    runOnUiThread {
                        barhint.setText("剩余地雷" + numbers.size)
                        bombAdapter!!.clear()
                        bomblist.removeAllViews()
                        bomblist.removeAllViewsInLayout()
                        bomblist.swapAdapter(bombAdapter, true);
                        bomblist?.recycledViewPool?.clear()
                        bombAdapter!!.addData(datalist)
                    }
                }
                // Sent to every member for every cut, the sender's own included. mine_index is the
                // 1-based cell, nextUserData names the next player and user_id the one who cut.
                if (type == "cut") {
                    val index = msg.getString("mine_index").toInt()
                    val data = JSON.parseObject(msg.getString("nextUserData"))
                    nextuid = data.getString("user_id")
                    val thisuid = msg.getString("user_id")
                    runOnUiThread {
                            // Unlocks the board that the cutter locked after sending the cut.
                            canClickDialog!!.dismiss()

                        // After 300 ms the cover of adapter position index - 1 is hidden, for hits
                        // and misses alike.
                        Handler().postDelayed({
                            val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                            val viewById = viewByPosition!!.findViewById<ImageView>(R.id.butimg)
                            viewById.visibility = View.INVISIBLE
                        },300)

                        // Trace with mineslist [3, 17]: a cut on 17 finds size 2, so this branch
                        // runs and leaves [3] with the count at 1. A later cut on 3 finds size 1
                        // and takes the next branch, which empties the list.
                        if (mineslist.contains(index) && mineslist.size > 1) {
                            // 点击命中地雷
                            mineslist.remove(index)

                            runOnUiThread { barhint.setText("剩余地雷" + mineslist.size) }
                            // The explosion gif starts 300 ms in, once the cover is hidden, and
                            // both outcomes below clear it after 2000 ms.
                            Handler().postDelayed({
                                val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                                val bombimg = viewByPosition!!.findViewById<ImageView>(R.id.bombimg)
                                Glide.with(this).asGif().load(R.drawable.bao).diskCacheStrategy(
                                    DiskCacheStrategy.ALL
                                ).into(bombimg)
                            },300)
                        // 根据用户id判断是不是自己，是自己的话要惩罚
                            if (user_id == thisuid){
                                Handler().postDelayed({
                                    val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                                    val viewById = viewByPosition!!.findViewById<ImageView>(R.id.bombimg)

                                    viewById.setImageResource(0);
                                    punishDialog!!.show()
                                    punishDialog!!.setSubmitText("继续", View.OnClickListener {
                                        punishDialog!!.dismiss()
                                    })

                                },2000)
                            }else{
                                Handler().postDelayed({
                                    val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                                    val viewById = viewByPosition!!.findViewById<ImageView>(R.id.bombimg)

                                    viewById.setImageResource(0);
                                },2000)
                        }

                            // what 1 plays the explosion sound.
                            handler!!.sendEmptyMessage(1)
                        } else if (mineslist.contains(index) && mineslist.size == 1) {
                            // 点击命中地雷
                            mineslist.remove(index)

                            // Last mine: the count drops to 0 and the gif is cleared after 1000 ms
                            // instead of 2000 ms.
                            runOnUiThread { barhint.setText("剩余地雷" + mineslist.size) }
                            Handler().postDelayed({
                                val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                                val bombimg = viewByPosition!!.findViewById<ImageView>(R.id.bombimg)
                                Glide.with(this).asGif().load(R.drawable.bao).diskCacheStrategy(
                                    DiskCacheStrategy.ALL
                                ).into(bombimg)
                            },300)

                            // 根据用户id判断是不是自己，是自己的话要惩罚
                            if (thisuid == user_id){
                                // The player who hit the last mine, not necessarily users[0], is
                                // the one who gets the play-again button. That button reopens the
                                // count dialog and sends the next round's count through selectNum.
                                runOnUiThread {
                                    punishDialog!!.show()
                                    punishDialog!!.setSubmitText("再来一局", View.OnClickListener {
                                        canClickDialog!!.setCancelable(true)
                                        canClickDialog!!.dismiss()
                                        punishDialog!!.dismiss()
                                        minesNumDialog!!.show()
                                        minesNumDialog!!.setOnChangeLisetener(object : SeekBar.OnSeekBarChangeListener {
                                            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                                                minesNumDialog!!.getNumHint().setText(i.toString())
                                                num = i.toString()
                                            }

                                            override fun onStartTrackingTouch(seekBar: SeekBar) {}
                                            override fun onStopTrackingTouch(seekBar: SeekBar) {}
                                        })
                                        minesNumDialog!!.setSubmit(View.OnClickListener {
                                            selectNum(minesNumDialog!!.getNum())
                                            minesNumDialog!!.dismiss()
                                        })
                                    })
                                }
                                Handler().postDelayed({
                                    val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                                    val viewById = viewByPosition!!.findViewById<ImageView>(R.id.bombimg)
                                    viewById.setImageResource(0);
                                },1000)
                            }else{
                                Handler().postDelayed({
                                    val viewByPosition =bomblist.layoutManager?.findViewByPosition(index -1)
                                    val viewById = viewByPosition!!.findViewById<ImageView>(R.id.bombimg)

                                    viewById.setImageResource(0);
                                },1000)
                            }

                            handler!!.sendEmptyMessage(1)
                        } else {
                            // Not a mine: only the tap sound plays. The cover was already
                            // scheduled to hide above.
                            handler!!.sendEmptyMessage(0)
                        }
                    }
                }
                // Replaces users with the server's userlist and rebuilds the top bar from it. The
                // rebuild uses the same host and guest tagging as onCreate.
                if (type == "quitRoom") {

                    val msg1=JSON.parseObject(jsonObject.getString("message"))
                    val userlist=JSON.parseArray(msg1.getString("userlist"),User::class.java)
                    users= userlist as ArrayList<User>
                    runOnUiThread {
                        topuser.removeAllViews()
                        for (user2 in users){
                            val userView = UserView(this)
                            userView.setHead(user2.head_picture)
                            userView.setNick(user2.nickname)
                            if (user2.manager=="1"){
                                userView.setBotTag("房主")
                            }else{
                                userView.setBotTag("房客")
                            }
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT

                            topuser.addView(userView,params)
                        }
                    }
                }
            }
        } else {

            minesNumDialog!!.show()
            minesNumDialog!!.setOnChangeLisetener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    minesNumDialog!!.getNumHint().setText(i.toString())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // This works only if mineslist is empty when the dialog is submitted. That holds on
            // the first show, and on later shows because a round ends only after its last mine is
            // removed.
            minesNumDialog!!.setSubmit(View.OnClickListener {
                minesNumDialog!!.dismiss()
                barhint.setText("剩余地雷" + minesNumDialog!!.getNum())
                //产生随机的地雷序列
                Collections.shuffle(mines_list)
                for (i in mines_list.indices) {
                    // The size check comes before each add, so the list stops at exactly N
                    // entries. N = 0 gives no mines, and any N above 40 is capped at 40 by the
                    // loop.
                    if (mineslist.size >= minesNumDialog!!.getNum().toInt()) {
                        break
                    }
                    mineslist.add(mines_list[i])
                }
                Log.e("--mlist", mineslist.toString())
            })
        }
        // Created in onCreate on the UI thread, so handleMessage runs there even when the
        // WebSocket listener posts to it.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // what 0 is the tap sound for a miss and 1 the explosion sound for a hit. Both
                // play only when music is on in settings, and each player is released once done.
                if (msg.what == 0) {
                    if (SettingUtils.music()) {
                        MediaPlayer.create(this@MinesSweeperActivity, R.raw.eyudianji).apply { setOnCompletionListener { it.release() } }.start()
                    }
                }
                if (msg.what == 1) {
                    if (SettingUtils.music()) {
                        MediaPlayer.create(this@MinesSweeperActivity, R.raw.bomb).apply { setOnCompletionListener { it.release() } }.start()
                    }

                }
            }
        }
        // 40 cells in 5 columns make 8 rows; the labels are the 0-based positions.
        for (i in 0..39) {
            datalist.add(i.toString())
        }


        val gridLayoutManager = GridLayoutManager(this, 5)
        bomblist.layoutManager = gridLayoutManager
        bombAdapter = BombAdapter(this)
        bomblist.adapter = bombAdapter
        bombAdapter!!.addData(datalist)
        // The callback gets the 0-based position along with that cell's cover image and bomb
        // image.
        bombAdapter!!.setBombItemClick(object : BombAdapter.ItemClick {
            override fun click(position: Int, butimg: ImageView, bobimg: ImageView) {


                // In a room, a tap sends position + 1 only on this user's turn; tapping position
                // 7, for example, sends "8". canClickDialog then locks the board until the cut
                // message dismisses it, and all visual changes wait for that message.
                if (isDuoren) {
                    if (user_id == nextuid) {
                        click((position + 1).toString())
                        runOnUiThread {
                            canClickDialog!!.show() //锁死 可动态显示
                        }
                    } else {
                        ToastUtils.showShortToast(this@MinesSweeperActivity, "下一位")
                    }
                } else {
                    // Single-player mode needs no server: the cover hides at once and mineslist
                    // decides the outcome.
                    butimg.visibility = View.INVISIBLE
                    if (mineslist.contains(position + 1) && mineslist.size > 1) {
                        // 点击命中地雷
                        canClickDialog!!.show() //锁死 可动态显示
                        mineslist.remove(position + 1)
                        barhint!!.text = "剩余地雷" + mineslist.size
                        Glide.with(this@MinesSweeperActivity).asGif().load(R.drawable.bao).diskCacheStrategy(
                            DiskCacheStrategy.ALL
                        ).into(bobimg)
                        Handler().postDelayed({
                            bobimg.setImageResource(0)
                            punishDialog!!.show()
                            punishDialog!!.setSubmitText("继续", View.OnClickListener {
                                punishDialog!!.dismiss()
                                canClickDialog!!.dismiss()
                            })
                        }, 2000)
                        handler!!.sendEmptyMessage(1)
                    } else if (mineslist.contains(position + 1) && mineslist.size == 1) {
                        // 点击命中地雷
                        canClickDialog!!.show() //锁死 可动态显示
                        mineslist.remove(position + 1)
                        barhint!!.text = "剩余地雷" + mineslist.size
                        Glide.with(this@MinesSweeperActivity).asGif().load(R.drawable.bao).diskCacheStrategy(
                            DiskCacheStrategy.ALL
                        ).into(bobimg)
                        Handler().postDelayed({
                            bobimg.setImageResource(0)
                            punishDialog!!.show()
                            punishDialog!!.setSubmitText("再来一局", View.OnClickListener {
                                canClickDialog!!.setCancelable(true)
                                canClickDialog!!.dismiss()
                                punishDialog!!.dismiss()

                                bombAdapter!!.clear()

                                runOnUiThread {

                                    bomblist.removeAllViews();
                                    bomblist.removeAllViewsInLayout();

                                    bomblist.swapAdapter(bombAdapter, true);
                                    bomblist?.recycledViewPool?.clear()
                                    bombAdapter!!.addData(datalist)
                                }
                                minesNumDialog!!.show()
                            })
                        }, 2000)
                        handler!!.sendEmptyMessage(1)
                    } else {
                        handler!!.sendEmptyMessage(0)
                    }
                }
            }
        })

        // Each tap on the rule button sends a new request for the rules titled "扫雷". The parsed
        // RuleBean data is then shown in the dialog on the UI thread.
        val ruleDialog = RuleDialog(this, R.style.dialog22)
        rule.setOnClickListener {
            HttpUtils().request(Config.HJSQ + "api/ArticleApi/gameRules", FormBody.Builder()
                .add("title","扫雷").build()) {
                Log.e("--",it)
                val gson = Gson()
                val ruleBean = gson.fromJson(it, RuleBean::class.java)
                runOnUiThread {
                    ruleDialog.show()
                    ruleDialog.setRule(ruleBean.data)
                }
            }
        }


    }

    /**
     * Stores the count in num before sending it, because gameStart reads num from the field.
     */
    fun selectNum(num: String) {
        // The mine count is sent first, and gameStart runs only from its callback, so the server
        // has the count before the game starts; gameStart sends the same count.
        this.num = num
        HttpUtils().request(Config.HJSQ + "api/Minesweeper/choiceMineNumber", FormBody.Builder()
            .add("token", Config.sharedPreferences!!.getString("token", ""))
            .add("room_no", roomno)
            .add("game_config_id",game!!.game_config_id)
            .add("num",num)
            .build()) {
            gameStart()
        }
    }

    /**
     * A status of 0 shows the server's info as a toast. Any other status takes the first player's
     * user_id from data into nextuid, so the turn check can pass for that user.
     */
    fun gameStart(){
        HttpUtils().request(Config.HJSQ + "api/Minesweeper/gameStart", FormBody.Builder()
                .add("token", Config.sharedPreferences!!.getString("token", ""))
                .add("room_no", roomno)
                .add("game_config_id",game!!.game_config_id)
                .add("num",num)
                .build()) {
            val httpResult = JSON.parseObject(it, HttpResult::class.java)
            if (Integer.parseInt(httpResult.status)==0){
                ToastUtils.showShortToast(this, httpResult.info)
            }else{
                val data=JSON.parseObject(httpResult.data)
                nextuid=data.getString("user_id")
            }
        }
    }

    /**
     * Set only in room mode; every room request dereferences it with !!, so those requests depend
     * on isDuoren being true.
     */
    var game: FlashGameBean.Data.Game? = null
    /**
     * Id of the user whose turn it is, set by the gameStart reply and by the startgame and cut
     * messages. It stays empty until one of them sets it.
     */
    var nextuid = ""
    /**
     * Sends the 1-based cell as mine_index and ignores the reply; the result arrives as a cut
     * message through the WebSocket listener.
     */
    fun click(index: String) {
        HttpUtils().request(Config.HJSQ + "api/Minesweeper/cut", FormBody.Builder()
            .add("token", Config.sharedPreferences!!.getString("token", ""))
            .add("room_no", roomno)
            .add("game_config_id",game!!.game_config_id)
            .add("mine_index",index)
            .build()) {

            runOnUiThread {

            }
        }

    }

    /**
     * The pool of cell numbers 1 to 40 for single-player mode. The submit handler shuffles it in
     * place, so its order changes from round to round.
     */
    var mines_list:ArrayList<Int> = arrayListOf(
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
        21,
        22,
        23,
        24,
        25,
        26,
        27,
        28,
        29,
        30,
        31,
        32,
        33,
        34,
        35,
        36,
        37,
        38,
        39,
        40
    )
    /**
     * Mine count as a string, set by the room slider, choiceMineNumber messages and selectNum, and
     * sent with both room requests.
     */
    var num = ""

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (canClickDialog != null) {
                // While canClickDialog is showing, back dismisses it and finishes the activity. In a
                // room, back leaves as the back button does, posting "quit". The event is still
                // passed to super afterwards.
                if (canClickDialog!!.isShowing) {
                    canClickDialog!!.setCancelable(true)
                    canClickDialog!!.dismiss()
                    if (isDuoren) {
                        EventBus.getDefault().post("quit")
                        finish()
                    } else {
                        finish()
                    }
                } else if (isDuoren) {
                    EventBus.getDefault().post("quit")
                    finish()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
