/*
 * Runs a finger-picking game: each finger placed on the container gets a FingerBox of randomly
 * coloured circles that follows it, and after a spinning highlight one finger's box is marked and
 * a punishment screen opens. onTouch adds or removes boxes keyed by pointer id, keeps count in
 * step with the fingers down and posts it to the handler, which draws a random pick index fid. A
 * round is a chain of what=0 messages on that handler, started by the start button for two to four
 * fingers or by a fifth or later finger. Each tick decrements time, and at zero the pick is shown,
 * counters are saved to shared preferences and the boxes are cleared. Lifting the last finger
 * cancels pending ticks and resets time.
 */
package com.pririren.jhsq.finger

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.widget.ActionBar

import java.util.Random

/**
 * The activity listens to touches on the box container itself; handler, count and time are shared
 * between the touch callback, the start button and the tick chain, all on the main thread.
 */
class PointFingerActivity : AppCompatActivity(), View.OnTouchListener {

    /**
     * Created in onCreate; every use dereferences it with !!, so it must exist before the first
     * touch or click.
     */
    var handler: Handler? = null
    /**
     * Number of fingers down as last computed by onTouch; the start button, the tick loop and move
     * handling treat boxes 0 until count as the live ones.
     */
    var count = 0
    var fingerViews: MutableList<FingerView> = mutableListOf()
    var random = Random()

    /**
     * Colour channels for the box being built; addFingerBox overwrites all three on each call, so
     * getColor reflects only the latest box.
     */
    var r = 0
    var g = 0
    var b = 0
    private fun getColor(): Int {

        return Color.rgb(r, g, b)
    }

    var pcount = 0

    //震动
    lateinit var vibrator: Vibrator

    /**
     * Builds one box whose three circle views share one random colour. The addView order is relied
     * on elsewhere: child 3 is the randomView used as the spinning highlight and child 4 the
     * redView marking the picked finger, and both start hidden.
     */
    fun addFingerBox(): FingerBox {

        r = (0..255).random()
        g = (0..255).random()
        b = (0..255).random()
        val fingerView: FingerView =
            FingerView(this)
        fingerView.setColor1(getColor())
        val outCircleView: OutCircleView =
            OutCircleView(this)
        outCircleView.setColor1(getColor())
        val outCircle2View: OutCircle2View =
            OutCircle2View(this)
        outCircle2View.setColor1(getColor())
        val randomView: RandomView = RandomView(this)
        randomView.visibility = View.GONE

        val redView: RedView = RedView(this)
        redView.visibility = View.GONE
        var layoutParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        var layoutParams3: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT)
        var layoutParams4: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT)

        var layoutParams5: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT)

        var layoutParams2: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT)
        fingerView.layoutParams = layoutParams4
        outCircleView.layoutParams = layoutParams
        outCircle2View.layoutParams = layoutParams3
        randomView.layoutParams = layoutParams2
        redView.layoutParams = layoutParams5
        var fingerBox: FingerBox =
            FingerBox(this)
        fingerBox.addView(fingerView)
        fingerBox.addView(outCircleView)
        fingerBox.addView(outCircle2View)
        fingerBox.addView(randomView)
        fingerBox.addView(redView)

        return fingerBox
    }

    /**
     * Ticks left in the round. From 25, ticks bring it to 24 down to 1 with a highlight each, and
     * the 25th tick gives the result, about 24 × 140 ms = 3.36 s after the start.
     */
    var time = 25
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_finger)
        StatusBarUtil.setTranslucent(this, 0)
        // The activity receives the container's multi-touch events through onTouch.
        findViewById<FingerBoxContainer>(R.id.fingerbox).setOnTouchListener(this)

        findViewById<ActionBar>(R.id.actionbar).setBackClick(View.OnClickListener { finish() })
        // Time of the last completed round, written by the result tick; passed with the current
        // time to resetFreeNum.
        var finger_time = Config.getSharedPreferences().getLong("finger_time", 0)

        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), finger_time, "finger")
        // Used for 100 ms pulses when a box is added.
        vibrator = this.getSystemService(VIBRATOR_SERVICE) as Vibrator
        findViewById<TextView>(R.id.start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("--", "start")
                // The boxes are the fingers in play: after a round they are cleared while count
                // still holds the fingers that were down.
                if (findViewById<FingerBoxContainer>(R.id.fingerbox).childCount <= 0) {

                    Toast.makeText(this@PointFingerActivity, "请放入手指", Toast.LENGTH_SHORT).show()

                } else {
                    for (i in 0 until findViewById<FingerBoxContainer>(R.id.fingerbox).childCount) {
                        var v =
                            findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(i) as FingerBox
                        // Child 4 is the redView; a marker left from the previous result is hidden
                        // before the new round.
                        var chid = v.getChildAt(4)
                        if (chid.visibility == View.VISIBLE) {
                            chid.visibility = View.GONE
                        }
                    }
                    // Only two to four fingers start a round from the button; five or more are
                    // started from onTouch, and one finger starts nothing.
                    when (count) {
                        2 -> {
                            handler!!.sendEmptyMessage(0)
                        }
                        3 -> {

                            handler!!.sendEmptyMessage(0)
                        }
                        4 -> {

                            handler!!.sendEmptyMessage(0)
                        }
                    }
                }
            }

        })
        // Picked box index, captured by the handler and rewritten on every what=1 message.
        var fid = 0
        // The no-argument Handler binds to the looper of the thread running onCreate, so its
        // messages run on the same thread as the touch and click callbacks.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                // One tick of the round.
                if (msg.what == 0) {
                    time -= 1
                    // Last tick: no further message is posted, so the chain ends here and the pick
                    // is revealed.
                    if (time <= 0) {
                        handler!!.removeCallbacksAndMessages(this@PointFingerActivity)
                        if (SettingUtils.music()) {
                            MusiciPlayUtils.mediaPlayer!!.stop()
                        }

                        findViewById<TextView>(R.id.start).isEnabled = true
                        // Walks boxes in order up to fid. Earlier boxes get both markers hidden
                        // and the music stopped, and the loop breaks at fid, so boxes after it are
                        // left untouched.
                        for (i in 0 until count) {

                            var v =
                                findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(i) as FingerBox

                            if (fid == i) {
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils(). play(
                                        this@PointFingerActivity,
                                        R.raw.zjwc
                                    )
                                }

                                v.getChildAt(4).visibility = View.VISIBLE
                                v.getChildAt(3).visibility = View.GONE
                                // Counts completed rounds and stamps the time; commit writes the
                                // preferences synchronously.
                                var finger = Config.getSharedPreferences().getInt("finger", 0)
                                Config.getEditor().putInt("finger", finger + 1)
                                Config.getEditor()
                                    .putLong("finger_time", System.currentTimeMillis())
                                Config.getEditor().commit()

                                // After 1100 ms the punishment screen opens and every box is
                                // removed, so fingers still down then have no box.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        startActivity(
                                            Intent(
                                                this@PointFingerActivity,
                                                PunishActivity::class.java
                                            )
                                        )
                                        findViewById<FingerBoxContainer>(R.id.fingerbox).removeAllViews()
                                    }
                                }, 1100)
                                break
                            } else {
                                v.getChildAt(4).visibility = View.GONE
                                v.getChildAt(3).visibility = View.GONE
                                if (SettingUtils.music()) {
                                    MusiciPlayUtils()
                                    .stop()
                                }
                            }
                        }

                        // A next round that starts without an ACTION_UP resetting time runs from
                        // 17: 16 highlight ticks, then the result on the 17th.
                        time = 17
                        return
                    }
                    // The button stays disabled through the round until the result tick enables it
                    // again.
                    findViewById<TextView>(R.id.start).isEnabled = false
                    for (i in 0 until count) {
                        var v =
                            findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(i) as FingerBox

                        // Only the box at fid shows child 3 this tick; all other live boxes hide
                        // it.
                        if (fid == i) {

                            if (SettingUtils.music()) {
                                MusiciPlayUtils()
                                    .play(
                                        this@PointFingerActivity,
                                        R.raw.zjdj
                                    )
                            }
                            v.getChildAt(3).visibility = View.VISIBLE
                        } else {

                            v.getChildAt(3).visibility = View.GONE
                        }
                    }
                    // Schedules the next tick in 140 ms; each tick posts at most one successor.
                    handler!!.sendEmptyMessageDelayed(0, 140)
                    Log.e("--", System.currentTimeMillis().toString())
                }

                // Posted by onTouch after every event; for example, count 3 gives fid in 0..2.
                if (msg.what == 1) {
                    count = msg.obj as Int
                    // This runs on every touch event, moves included, so the picked index can
                    // change between ticks while fingers are down. It is always a uniform index of
                    // an existing box.
                    fid = when (count) {
                        2 -> (0..1).random()
                        3 -> (0..2).random()
                        4 -> (0..3).random()
                        5 -> (0..4).random()
                        else -> (0 until count).random()
                    }
                }
            }

        }

    }

    /**
     * The index of the box placed by pointerId, or null when no box has it (the boxes may have
     * been cleared while the finger was down).
     */
    fun get(pointerId: Int): Int? {
        // Linear scan by stored pointer id; any exception during the scan also yields null.
        try {
            for (i in 0 until findViewById<FingerBoxContainer>(R.id.fingerbox).childCount) {
                var v =
                    findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(i) as FingerBox
                if (pointerId == v.pointId) {

                    return i
                }
            }
        } catch (e: Exception) {

        }
        return null
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // pointerCount still includes the pointer being lifted on ACTION_UP and ACTION_POINTER_UP;
        // on ACTION_POINTER_UP count leaves it out, as its box goes below.
        val actionMasked = event!!.action and MotionEvent.ACTION_MASK
        // Index of the pointer that caused this action, meaningful on the down and up actions.
        val index = event.actionIndex // 获取当前点的索引
        val pointerId = event.getPointerId(index) // 获取当前点的id
        var ex = 0f
        var ey = 0f
        try {
            count = event.pointerCount - (if (actionMasked == MotionEvent.ACTION_POINTER_UP) 1 else 0) // 获取当前触摸的点有几个

            // count is also posted, so the handler sets count again and redraws fid once this
            // event has been handled.
            val ms = Message()
            ms.obj = count
            ms.what = 1
            handler!!.sendMessage(ms)
            // Below API 29, ex and ey stay 0, so a new box is placed from the container's top-left
            // until the next move repositions it.
            if (Build.VERSION.SDK_INT >= 29) {
                ex = event.getX(index)
                ey = event.getY(index)
            }
        } catch (e: java.lang.Exception) {

        }

        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {  // 当前没有点在屏幕上
                // When checkFreeNum reports true, returning false leaves this down event
                // unconsumed and no box is added.
                if (CheckFreeNumUtils.checkFreeNum("finger")) {

                    Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    return false
                }
                if (SettingUtils.music()) {
                    MusiciPlayUtils()
                        .play(this, R.raw.zjdj)
                }

                if (SettingUtils.vibrate()) {
                    vibrator.vibrate(100)
                }
                // The box keeps its position and the pointer id that get and the move handling use
                // to find it.
                var f: FingerBox =
                    addFingerBox()
                f.setFX(ex.toInt())
                f.setFY(ey.toInt())
                f.setFPointId(pointerId) // 设置id
                var layoutParams: RelativeLayout.LayoutParams =
                    RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                // Centres the box horizontally on the finger with the finger a third of the way
                // down: touch (500, 800) with a box of 200 × 300 gives margins 400 and 700.
                layoutParams.leftMargin = ex.toInt() - f.getFWidth() / 2
                layoutParams.topMargin = ey.toInt() - f.getFHeight() / 3
                findViewById<FingerBoxContainer>(R.id.fingerbox).addView(f, layoutParams)

            }
            MotionEvent.ACTION_MOVE -> { // 有手指在屏幕上移动的时候
                // the first failing finger stops updating the rest
                try {
                    // Box i follows the pointer whose id it stored. It uses raw screen
                    // coordinates, unlike the placement done on down events.
                    for (index in 0 until count) {
                        var v =
                            findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(index) as FingerBox
                        var id = event.findPointerIndex(v.pointId)
                        val moveX = event.getRawX(id);// 获取移动的点的坐标
                        val moveY = event.getRawY(id);// 获取移动的点的坐标
                        var layoutParams: RelativeLayout.LayoutParams =
                            RelativeLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT
                            )
                        // A box showing its redView sits higher: with height 300 the top margin is
                        // y − 200 instead of y − 150.
                        if (v.getChildAt(4).visibility != View.VISIBLE) {
                            layoutParams.setMargins(
                                (moveX - v.getFWidth() / 2).toInt(),
                                (moveY - v.getFHeight() / 2).toInt(), 0, -1000
                            )
                        } else {
                            layoutParams.setMargins(
                                (moveX - v.getFWidth() / 2).toInt(),
                                (moveY - v.getFHeight() / 1.5).toInt(), 0, -1000
                            )
                        }
                        findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(index).layoutParams =
                            layoutParams
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {  // 当屏幕上已经有点后，处理额外加入的点，主要是获取它的id

                // A refused extra finger only shows the toast; the event is still consumed at the
                // end.
                if (CheckFreeNumUtils.checkFreeNum("finger")) {

                    Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                } else {
                    if (SettingUtils.music()) {
                        MusiciPlayUtils()
                            .play(this, R.raw.zjdj)
                    }

                    if (SettingUtils.vibrate()) {
                        vibrator.vibrate(100)
                    }
                    var f: FingerBox =
                        addFingerBox()
                    f.setFPointId(pointerId) // 设置id
                    f.setFX(ex.toInt())
                    f.setFY(ey.toInt())
                    var layoutParams: RelativeLayout.LayoutParams =
                        RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    layoutParams.leftMargin = ex.toInt() - f.getFWidth() / 2
                    layoutParams.topMargin = ey.toInt() - f.getFHeight() / 3
                    findViewById<FingerBoxContainer>(R.id.fingerbox).addView(f, layoutParams)

                    // Each finger beyond five restarts the round from 25 after dropping pending
                    // ticks, so only one tick chain runs.
                    if (count > 5) {
                        handler!!.removeMessages(0)
                        time = 25
                        handler!!.sendEmptyMessage(0)
                    } else if (count == 5) {
                        // Clears red markers left by a previous result before the round goes on.
                        for (i in 0 until findViewById<FingerBoxContainer>(R.id.fingerbox).childCount) {
                            var v =
                                findViewById<FingerBoxContainer>(R.id.fingerbox).getChildAt(i) as FingerBox
                            var chid = v.getChildAt(4)
                            if (chid.visibility == View.VISIBLE) {
                                chid.visibility = View.GONE
                            }
                        }
                        // A round started by the button may be ticking already: it goes on as the
                        // one round.
                        handler!!.removeMessages(0)
                        handler!!.sendEmptyMessage(0)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {   // 当屏幕上有多个点被按住，松开其中一个点时，处理抬起的点
                // count already excludes the lifted finger; its box is found by id and removed,
                // and later boxes shift down one index.
                if (count > 0) {
                    var removei = get(pointerId)

                    if (removei != null) {
                        findViewById<FingerBoxContainer>(R.id.fingerbox).removeViewAt(removei)

                    }
                } else {
                    handler!!.removeMessages(0)
                    time = 25
                    handler!!.sendEmptyMessage(0)
                }


            }
            // The last finger is lifted.
            MotionEvent.ACTION_UP -> {   // 当屏幕上只有一个点被按住，松开时处理
                if (count > 0) {
                    var removei = get(pointerId)

                    if (removei != null) {
                        findViewById<FingerBoxContainer>(R.id.fingerbox).removeViewAt(removei)

                    }
                }
                // Cancels pending ticks and resets time to 25, so the next round runs its full
                // length.
                handler!!.removeMessages(0)
                time = 25

            }
        }
        // The event is consumed on every path except a refused ACTION_DOWN, so the rest of the
        // gesture keeps arriving here.
        return true
    }


}
