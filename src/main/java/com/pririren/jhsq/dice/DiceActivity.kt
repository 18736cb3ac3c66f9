/*
 * Runs a dice-shaking screen in either single-player or room mode, chosen by the isDuoren extra.
 * Upward and downward flings on the lid views go through GestureDetectorCompat to
 * MyGestureListener, which posts message 0 or 1 to the activity's handler, and the handler calls
 * openDice or closeAnimation. Single-player opens the box locally, while a room sends an open
 * request only when thisuid equals nextuid. Rolls are appended as comma-terminated JSON records to
 * gz.txt in internal storage, counted by getRecoredLength and shown by the record button, and the
 * file is deleted in onDestroy.
 */
package com.pririren.jhsq.dice

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.pririren.jhsq.Application
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.intime.PNBottomDialog
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.UserView

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.Random

import kotlinx.android.synthetic.main.activity_dice.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class DiceActivity : AppCompatActivity() {
    lateinit var mGestureDetectorCompat:  GestureDetectorCompat//手势识别
    var pnBottomDialog: PNBottomDialog? = null
    var gzs = mutableListOf(
        R.mipmap.shaizi_img1, R.mipmap.shaizi_img2, R.mipmap.shaizi_img3,
        R.mipmap.shaizi_img4, R.mipmap.shaizi_img5, R.mipmap.shaizi_img6
    )
    /**
     * Number of dice for a roll: starts at 5, is replaced by the value the PNBottomDialog reports,
     * and is written as count by saveRecored.
     */
    var gznum = 5
    var isDuoren = false //单人还是多人
    /**
     * Values rolled by getGZRandmo, each from 1 to 6; this code only appends to it, and
     * saveRecored writes the whole list.
     */
    var gzindex = mutableListOf<Int>()
    /**
     * type1 to type6 each hold the first N of the gz1..gz6 view ids, N being the number in the
     * name.
     */
    var type1 = mutableListOf<Int>(R.id.gz1)
    var type2 = mutableListOf<Int>(R.id.gz1, R.id.gz2)
    var type3 = mutableListOf<Int>(R.id.gz1, R.id.gz2, R.id.gz3)
    var type4 = mutableListOf<Int>(R.id.gz1, R.id.gz2, R.id.gz3, R.id.gz4)
    var type5 = mutableListOf<Int>(R.id.gz1, R.id.gz2, R.id.gz3, R.id.gz4, R.id.gz5)
    var type6 = mutableListOf<Int>(R.id.gz1, R.id.gz2, R.id.gz3, R.id.gz4, R.id.gz5, R.id.gz6)
    lateinit var handler: Handler//开关手势处理
    lateinit var animator: ObjectAnimator
    lateinit var animation:TranslateAnimation
    var isUp = false
    /**
     * Set only in room mode from the bundle, and openDice reads it only in that mode; reading it
     * before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var game: FlashGameBean.Data.Game

    var counts = mutableListOf<JSONObject>()
    /**
     * roomno goes into the open request; nextuid is compared with thisuid in isThisUser.
     */
    var roomno = ""
    var thisuid = ""
    var nextuid = ""
    var users = mutableListOf<User>()
    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )

        setContentView(R.layout.activity_dice)
        // The extras must be present, because the !! throws if the activity was started without
        // any; isDuoren is false when the key is missing.
        var bundle = intent.extras!!
        isDuoren = bundle.getBoolean("isDuoren")

        // In room mode, leaving also sets RESULT_CANCELED and posts the string "quit" on the
        // default EventBus before finishing; onKeyDown repeats this for the back key.
        titlebar.setBackClick {
            if (isDuoren) {
                var intent = Intent()
                setResult(Activity.RESULT_CANCELED, intent)
                EventBus.getDefault().post("quit")
                finish()
            } else {
                finish()
            }

        }
        pnBottomDialog = PNBottomDialog(this, R.style.dialog22)

        //解锁次数
        var lastdata = Config.sharedPreferences.getLong("gz_time",0)
        // The stored "gz_time" (0 if never saved) and the current time are passed to FreeNumUtils
        // under the "gz" key.
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(),lastdata,"gz")
        var gson = Gson()
        // thisuid comes from the user JSON kept in preferences; it decides which device starts the
        // room and whether openDice may send its request.
        var bean = gson.fromJson<UserBean>(Config.sharedPreferences.getString("user",""),UserBean::class.java)
        thisuid = bean.user_id
        // The gesture listener never touches views; it only posts codes here. Because this Handler
        // is created in onCreate, openDice and closeAnimation run on the main thread.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    openDice()
                }
                // What 1 means a downward swipe: it closes the box on this screen, as the close
                // button does, in a room too.
                if (msg.what == 1) {
                    closeAnimation()
                }
            }
        }
        closebox.setOnClickListener {
            closeAnimation()
        }
        // Room mode reads three more extras, and a cast throws if one is missing or of another
        // type. users must not be empty, because users[0] is read below.
        if (isDuoren) {
            roomno = bundle.getString("roomno") as String
            game = bundle.getSerializable("bean") as FlashGameBean.Data.Game
            users = bundle.getSerializable("users") as ArrayList<User>

            for (i in 0 until users.size) {
                users[i].apply {
                    var userView = UserView(this@DiceActivity)
                    userView.setHead(head_picture)
                    userView.setNick(nickname)
                    // A manager value of "1" gets the first tag, and any other value gets the
                    // second.
                    if (manager == "1") {
                        userView.setBotTag("房主")
                    } else {
                        userView.setBotTag("房客")
                    }
                    usersbox.addView(
                        userView, LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                            height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    )
                }
            }
            var webs = WebSocketUtils()
            webs.setListener(SocketMessageHandler(this))
            // Only the device whose user is first in the list runs the start handler, so a room is
            // started from one device.
            if (users[0].user_id == thisuid) {
                GameStartHandler(StartButtonHandler(this)).invoke("")
            }

        }
        start.setOnClickListener(DiceActivityGzClickListener(this))

        // One detector is shared by the four lid views, so a fling on any of them reaches the same
        // handler.
        mGestureDetectorCompat = GestureDetectorCompat(this,MyGestureListener(handler))

        // The detector's result becomes the listener's result. Because onDown returns true, the
        // view claims the press, and the detector sees the rest of the gesture, including the
        // fling.
        closebox.setOnTouchListener { v, event ->
            mGestureDetectorCompat.onTouchEvent(event)
        }

        closeimg.setOnTouchListener { v, event ->
            mGestureDetectorCompat.onTouchEvent(event)

        }
        //开启
        openbox.setOnTouchListener { v, event ->
            mGestureDetectorCompat.onTouchEvent(event)
        }
        openimg.setOnTouchListener { v, event ->
            mGestureDetectorCompat.onTouchEvent(event)
        }

        // The item callback is set again on each tap of the selector; choosing a value replaces
        // gznum and closes the dialog.
        selectnum.setOnClickListener {
            pnBottomDialog?.show()
            pnBottomDialog?.setItemClick(object : PNBottomDialog.ItemClick {
                override fun itemclick(value: Int) {
                    gznum = value
                    pnBottomDialog?.dismiss()
                }
            })
        }
        //点数记录
        countbox.setOnClickListener {
            // A missing file gives a short toast instead of the record dialog.
            var file = File(filesDir, "gz.txt")
            if (!file.exists()) {
                Toast.makeText(this@DiceActivity, "暂无筛子记录", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val fis = FileInputStream(file)

            // Only the last line read is kept. saveRecored writes no line breaks, so the whole
            // file comes back as one line holding every record. Closing the reader in use also
            // closes fis.
            var line = BufferedReader(InputStreamReader(fis)).use {
                var str = ""
                while (true) {
                    var text = it.readLine()
                    if (text == null) break
                    println(text)
                    str = text
                }
                return@use str
            }
            var dialog = CountDialog(this@DiceActivity, R.style.dialog)
            dialog.show()
            dialog.setData(line)
        }

        var ruledialog = RuleDialog(this, R.style.dialog22)
        rule.setOnClickListener {
            HttpUtils().request(Config.HJSQ + "api/ArticleApi/gameRules",
                FormBody.Builder().add("title", "骰子模式").build()) {
                val ruleBean = Gson().fromJson(it, RuleBean::class.java)
                // The response is turned into a RuleBean inside the callback, and the dialog is
                // shown through runOnUiThread, so it works on whatever thread the callback runs.
                runOnUiThread {
                    ruledialog.show()
                    ruledialog.setRule(ruleBean.data)
                }
            }
        }

    }


    /**
     * When the countdown runs out, it ends the given animator and shows the box. Ticks do nothing,
     * so only millisInFuture matters.
     */
    class MyCountDown(var objectAnimator: ObjectAnimator, rl: LinearLayout, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        private var gzbox: LinearLayout = rl

        override fun onFinish() {
            objectAnimator.end()
            gzbox.visibility = View.VISIBLE

        }
        override fun onTick(millisUntilFinished: Long) {

        }

    }

    /**
     * Counts the records in gz.txt, and the count becomes the index of the next record; with no
     * file it returns 0.
     */
    private fun getRecoredLength(): Int {
        var file = File(filesDir, "gz.txt")
        if (file.exists()) {
            val fis = FileInputStream(file)

            var line = BufferedReader(InputStreamReader(fis)).use {
                var str = ""
                while (true) {
                    var text = it.readLine()
                    if (text == null) break
                    println(text)
                    str = text

                }

                return@use str


            }
            // Drops the comma that saveRecored adds after each record; without this, two records
            // would split into three pieces, the last one empty. An existing but empty file makes
            // substring(0, -1) throw.
            line = line.substring(0,line.length-1)

            // Records are split where one ends and the next begins: "}," occurs only there, as a
            // record holds no nested object. Two records give 2 pieces.
            var arr = line.split("},")

            return arr.size
        }


        return 0
    }

    /**
     * Appends size values, each drawn from 1 to 6 inclusive, to gzindex and logs each one. Nothing
     * is cleared first, so with size 3 a list holding 2 values ends with 5.
     */
    fun getGZRandmo(size:Int) {
        val random = Random()
        for (i in 0 until size) {

            var gzrm = (1..6).random()
            gzindex.add(gzrm)
            Log.e("--", "" + gzrm.toString())
        }
    }


    fun openDice() {
        if (isDuoren) {
            // In a room nothing happens unless thisuid equals nextuid. This method does not
            // animate the box; it only sends the open request, and the reply goes to
            // OpenDiceCallback.
            if (isThisUser()) {
                // In multiplayer the music is stopped whatever the music setting is (if a player
                // exists); single-player stops it only when music is enabled.
                MusiciPlayUtils.mediaPlayer?.stop()
                HttpUtils().request(Config.HJSQ+"index.php/api/DiceMode/openDice"
                    ,FormBody.Builder()
                        .add("token",Config.sharedPreferences.getString("token",""))
                        .add("room_no",roomno)
                        .add("game_config_id",game.game_config_id)
                        .build()
                    , OpenDiceCallback)
            }
        } else {
            if (SettingUtils.music()) {
                MusiciPlayUtils.mediaPlayer!!.stop()
            }
            openAnimation()
        }
    }
    fun isThisUser():Boolean {
        return thisuid == nextuid
    }

    /**
     * Shakes the closed lid image sideways and reveals openbox after one second through
     * MyCountDown; it also vibrates for a second when the vibrate setting is on.
     */
    fun shakeAnimation() {

        animator = ObjectAnimator
            .ofFloat(closeimg, "translationX", 0f, 20f, -20f, 0f)

        animator.duration = 2000
        animator.interpolator = CycleInterpolator(3f)//循环次数
        animator.repeatCount = 100000
        // The second duration assignment wins, so each cycle lasts 1000 ms. With
        // CycleInterpolator(3f) the lid swings three times a second, and the large repeatCount
        // keeps it moving until MyCountDown ends it.
        animator.duration = 1000
        animator.start()

        // Finishes after 1000 ms; the 3000 ms interval is longer than that, so no tick falls
        // inside it.
        var countdown = MyCountDown(animator,openbox,1000,3000)
        countdown.start()


        if (SettingUtils.vibrate()) {
            Application.vibrator.vibrate(1000)
        }

    }

    /**
     * Puts the lid back: the closed image is shown, the open image and dice are hidden, and
     * openbox is shown. New layout params replace the old ones, so the top margin is set to the
     * image's current y to keep it in place.
     */
    fun closeAnimation() {
        closeimg.visibility = View.VISIBLE
        openimg.visibility = View.GONE
        gzbox.visibility = View.GONE
        closebox.visibility = View.GONE
        var lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, closeimg.y.toInt(),0,0)
        closeimg.layoutParams = lp

        // This INVISIBLE overrides the GONE set above, so closebox stays hidden but keeps its
        // space in the layout.
        closebox.visibility = View.INVISIBLE
        openbox.visibility = View.VISIBLE
    }

    fun openAnimation() {
        closeimg.visibility = View.GONE
        openimg.visibility = View.VISIBLE

        var lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The top margin is minus the image's y minus 80, so with y at 200 the margin is -280,
        // which lifts the open lid upward.
        lp.setMargins(0, -openimg.y.toInt() - 80,0,0)
        openimg.layoutParams = lp
        closebox.visibility = View.VISIBLE
        openbox.visibility = View.GONE
        var lp2 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // closebox is placed 60 px below the top of its parent.
        lp2.setMargins(0, 60, 0, 0)
        closebox.layoutParams = lp2

        //显示筛子
        gzbox.visibility = View.VISIBLE
        starthint.text = "再来一次"
    }

    /**
     * Builds a horizontal shake of up to 30 px. CycleInterpolator(counts) makes counts full swings
     * in each 1000 ms run, so counts 3 gives three swings a second.
     */
    fun shakeAnimation(counts:Int):Animation {
        var animation: Animation = TranslateAnimation(0f, 30f, 0f, 0f)
        animation.interpolator = CycleInterpolator(counts.toFloat())//循环次数
        animation.repeatCount = 100000
        animation.duration = 1000
        // start() only marks the animation to begin; nothing moves until a caller attaches the
        // returned animation to a view.
        animation.start()
        return animation
    }
    /**
     * Appends the current roll as one JSON record followed by a comma; gz and index are not read.
     */
    fun saveRecored(gz: ImageView, index: Int) {
        var json = JSONObject()
        // The index is the number of records already stored, so the first record gets 0. With one
        // stored record, gznum 2 and gzindex [3, 5], the new record gets index 1, count 2 and gzs
        // [3, 5].
        json.put("index",getRecoredLength())
        json.put("count",gznum)
        var arrgz = JSONArray()
        for (i in 0 until gzindex.size) {
            arrgz.put(gzindex[i])
        }
        json.put("gzs",arrgz)
        Log.e("--",json.toString())
        // The roll is written to the app's own files, which need no storage permission.
        var file = File(filesDir, "gz.txt")
        // The file is opened in append mode, so each call adds to the end and the file stays a
        // single line.
        var fos = FileOutputStream(file, true)

        fos.write((json.toString() + ",").toByteArray())
        fos.flush()
        fos.close()
        Log.e("--","已保存")
    }


    /**
     * Because the file is deleted here, records last only as long as this activity, and the next
     * launch starts again at index 0.
     */
    override fun onDestroy() {
        super.onDestroy()
        var file = File(filesDir, "gz.txt")
        if (!file.exists()) return
        file.delete()
    }

    class MyGestureListener(var handler: Handler):GestureDetector.OnGestureListener{

        override fun onShowPress(e: MotionEvent?) {

        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            return false
        }

        /**
         * Returning true here lets GestureDetector go on to report the fling.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        /**
         * Only vertical distance counts, and more than 4 px in either direction is enough. A fling
         * from y 500 to y 300 gives a difference of 200, so message 0 is sent; the two tests can
         * never both hold.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            var tag = 4f
            if (e1!!.y - e2!!.y > tag) {
                Log.e("--", "向上滑动")
                handler.sendEmptyMessage(0)
            }
            if (e2.y - e1.y > tag) {
                Log.e("--", "向下滑动")
                handler.sendEmptyMessage(1)
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            Log.e("--","scroll")
            return false
        }

        override fun onLongPress(e: MotionEvent?) {

        }
    }

    /**
     * The back key mirrors the title bar's back button and returns true, so the system does not
     * handle it too; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDuoren) {
                var intent = Intent()
                setResult(Activity.RESULT_CANCELED, intent)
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
