/*
 * Runs a two-player tapping game where the left and right buttons count hits during a timed round,
 * while random events can catch a hitter and freeze both buttons. A start tap shakes a bell and
 * starts handler1 on a short countdown. That countdown enables the buttons and passes control to
 * handler2, which runs the per-second round timer. Each tap updates a count, swaps pose images for
 * 300 ms and rolls for an event, and a caught hit posts a penalty message to handler. When
 * handler2 reaches zero it fills WinDialog with the result and resets the counters, and the
 * dialog's button opens PunishActivity.
 */
package com.pririren.jhsq.seatmate

import android.animation.ObjectAnimator
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.CycleInterpolator

import androidx.appcompat.app.AppCompatActivity

import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils

import java.util.Random
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_seat_mate.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SeatMateActivity : AppCompatActivity() {
    /**
     * Hit totals for the current round; they are compared when the timer reaches zero and zeroed
     * right after the result dialog is filled.
     */
    var leftcount = 0
    var rightcount = 0

    /**
     * Companion fields are static, so this round state is shared by every instance of the activity
     * and outlives any single one of them.
     */
    companion object {
        /**
         * Each _L or _R flag marks an event rolled by that side and stays set for 1500 ms. Only
         * the LaoShiHT and XiaoZhangKM flags are part of the catch check, while the KM flags only
         * track the plain open-door image.
         */
        var isXiaoZhangKM_L = false
        var isLaoShiHT_L = false
        var isKM_L = false
        var isXiaoZhangKM_R = false
        var isLaoShiHT_R = false
        var isKM_R = false
        /**
         * Set for the side that tapped last and cleared for the other, so a catch applies only to
         * the side that is hitting now; a penalty clears it again when it ends.
         */
        var leftIsHiting = false
        var rightIsHiting = false

        /**
         * A single player shared by both buttons, created from the hit sound on each onCreate.
         */
        var mediaPlayer: MediaPlayer? = null

        var timer = Timer();lateinit var timerd: Timer
        lateinit var timerTask: TimerTask

        /**
         * Starts as a plain Handler and is replaced by the penalty Handler at the end of onCreate.
         * The tap listeners read this field when a tap happens, so their delayed posts and penalty
         * messages all reach the replacement.
         */
        var handler = Handler()
        var handler1: Handler? = null
        var handler2: Handler? = null
        var random = Random()
        /**
         * Seconds left in the round. The value 30 also means no round is running: it is reset to
         * 30 at round end and in onDestroy, and the penalty runnable re-enables the buttons only
         * below 30.
         */
        var downCount = 30

        lateinit var winDialog: WinDialog
        lateinit var animator: ObjectAnimator
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seat_mate)
        StatusBarUtil.setTranslucent(this, 0)
        actionbar.setBackClick(View.OnClickListener { finish() })
        actionbar.setBackImg(R.mipmap.nav_icon_back)

        left.visibility = View.VISIBLE
        leftHead.visibility = View.VISIBLE
        rightHead.visibility = View.VISIBLE
        right.visibility = View.VISIBLE

        // Kept disabled until the bell countdown finishes, so no tap is counted before a round
        // starts.
        leftDJ.isEnabled = false
        rightDJ.isEnabled = false

        winDialog = WinDialog(this, R.style.dialog22)
        downText.setText(downCount.toString() + "")
        //打击音效
        mediaPlayer = MediaPlayer.create(this, R.raw.hit)
        //开始游戏
        startgame.setOnClickListener {
            bell.visibility = View.VISIBLE
            startgame.visibility = View.INVISIBLE
            //开启铃声动画
            animator = ObjectAnimator.ofFloat(bell, "translationX", 0f, 5f, -5f, 0f)
            animator.setDuration(500)
            animator.setInterpolator(CycleInterpolator(1f))
            // The shake runs in 500 ms cycles and is ended explicitly when the bell countdown
            // reaches zero, so the repeat count only caps it.
            animator.setRepeatCount(500)
            animator.start()
            if (SettingUtils.music()) {
                MusiciPlayUtils().play(this, R.raw.shangke)
            }
            //上课铃声后开始游戏 30秒时间
            handler1!!.sendEmptyMessage(0)
        }
        //上课铃倒计时
        var belltime = 3
        // belltime is local to onCreate and captured here. The start tap's message lowers it to 2,
        // and with 1000 ms delays it goes 2 to 1 at one second and 1 to 0 at two seconds, which
        // opens the round; it is then set back to 3 for the next start.
        handler1 = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        belltime--
                        if (belltime > 0) {
                            handler1!!.sendEmptyMessageDelayed(0, 1000)
                        }
                        if (belltime == 0) {
                            // handleMessage already runs on the main thread, so runOnUiThread
                            // executes this block at once instead of queuing it.
                            runOnUiThread(object : Runnable {

                                override fun run() {
                                    if (SettingUtils.music()) {
                                        MusiciPlayUtils().stop()
                                    }
                                    animator.end()
                                    bell.visibility = View.GONE
                                    leftDJ.isEnabled = true
                                    rightDJ.isEnabled = true
                                    // Sends the first timer message right away, which drops
                                    // downCount from 30 to 29 as the buttons open.
                                    handler2!!.sendEmptyMessage(0)
                                    startgame.visibility = View.INVISIBLE
                                    belltime = 3
                                }
                            })
                            handler1!!.removeMessages(0)
                        }
                    }

                }


            }
        }
        //30秒倒计时
        handler2 = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        // Each message removes one second. From 30, the first message gives 29 at
                        // once, and the message arriving 29 seconds later gives 0, which both
                        // updates the text and ends the round.
                        downCount--
                        if (downCount >= 0) {
                            runOnUiThread(object : Runnable {

                                override fun run() {
                                    downText.setText(downCount.toString() + "")
                                }
                            })
                            // At 0 this still schedules one more tick, which the removeMessages
                            // call in the end-of-round branch cancels before it runs.
                            handler2!!.sendEmptyMessageDelayed(0, 1000)
                        }
                        if (downCount == 0) {
                            runOnUiThread(object : Runnable {

                                // Because this block runs synchronously, the dialog reads the
                                // counts before they are zeroed below. A left lead sets the
                                // blue-side win text, a right lead sets the red-side win text, and
                                // equal counts set the draw text.
                                override fun run() {
                                    //弹出布局结果
                                    winDialog.show()
                                    if (leftcount > rightcount) {
                                        winDialog.setT1("蓝方胜！")
                                        winDialog.setT2("红方败！")
                                    }
                                    if (rightcount > leftcount) {
                                        winDialog.setT1("红方胜！")
                                        winDialog.setT2("蓝方败！")

                                    }
                                    if (leftcount == rightcount) {
                                        winDialog.setT1("平局！")
                                        winDialog.setT2("")
                                    }
                                    // By the time this is tapped, the counters are already 0, 0
                                    // and 30, so the fields show the reset values before the start
                                    // button reappears.
                                    winDialog.setGoOnClick(View.OnClickListener {
                                        leftCount.setText(leftcount.toString() + "")
                                        rightCount.setText(rightcount.toString() + "")
                                        downText.setText(downCount.toString() + "")
                                        winDialog.dismiss()
                                        startgame.visibility = View.VISIBLE
                                        startActivity(Intent(this@SeatMateActivity, PunishActivity::class.java))
                                    })
                                }

                            })
                            // Resetting right after the dialog is filled lets the next start tap
                            // begin a fresh round. Disabling the buttons stops taps from counting
                            // between rounds.
                            leftcount = 0
                            rightcount = 0
                            downCount = 30
                            downText.setText(downCount.toString() + "")
                            leftDJ.isEnabled = false
                            rightDJ.isEnabled = false
                            handler2!!.removeMessages(0)
                        }
                    }
                }
            }
        }

        //点击打击
        leftDJ.setOnClickListener {
            //点击动作时开启打击音效
            if (SettingUtils.music()) {
                mediaPlayer!!.start()
            }
            // Counted before the event roll, so a tap that gets caught still adds to the total.
            leftcount++
            leftIsHiting = true
            // Marks the left side as the current hitter; the catch check below needs this flag
            // together with an active event flag.
            rightIsHiting = false
            // Puts the hitting pose in front and swaps the opponent's head image; the runnable
            // posted 300 ms later restores both.
            leftD.bringToFront()
            rightHeadA.visibility = View.VISIBLE
            rightHead.visibility = View.GONE
            leftD.visibility = View.VISIBLE
            left.visibility = View.GONE
            handler.postDelayed(object : Runnable {

                override fun run() {
                    left.visibility = View.VISIBLE
                    leftD.visibility = View.GONE
                    leftDbg.setImageResource(R.mipmap.tzzb_lanse_jd1)
                    rightHeadA.visibility = View.GONE
                    rightHead.visibility = View.VISIBLE

                }
            }, 300)
            leftCount.setText(leftcount.toString() + "")
            // Rolls 0 to 59, so each listed value has a 1 in 60 chance per tap, and any other
            // value triggers nothing.
            var num = Random().nextInt(60)
            Log.e("--", num.toString() + "")
            //随机触发事件
            when (num) {
                15 -> leftDbg.setImageResource(R.mipmap.tzzb_lanse_jd)
                37 -> {
                    teacher.setImageResource(R.mipmap.tzzb_lszt)
                    isLaoShiHT_L = true
                    // The flag stays set for 1500 ms, so any left tap inside that window can be
                    // caught, not only the tap that rolled it. Right taps never see _L flags.
                    handler.postDelayed(object : Runnable {

                        override fun run() {
                            isLaoShiHT_L = false
                            teacher.setImageResource(R.mipmap.tzzb_ls)

                        }
                    }, 1500)
                }
                41 -> {
                    // isKM_L is not in the catch check, so this case only changes the door image.
                    isKM_L = true
                    door.setBackgroundResource(R.mipmap.tzzb_km)
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            isKM_L = false
                            door.setBackgroundResource(R.mipmap.tzzb_gm)
                        }
                    }, 1500)
                }
                55 -> {
                    door.setBackgroundResource(R.mipmap.tzzb_kmxz)
                    isXiaoZhangKM_L = true
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            isXiaoZhangKM_L = false
                            door.setBackgroundResource(R.mipmap.tzzb_gm)
                        }
                    }, 1500)
                }
            }
            //打击时被发现，受罚
            if ((isLaoShiHT_L.and(leftIsHiting)) || (isXiaoZhangKM_L.and(leftIsHiting))) {
                // Posted 1 ms after the 300 ms restore runnable on the same handler, so the
                // penalty's visibility changes run after the pose is restored and are not undone
                // by it. Message 0 selects the left penalty.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        handler.sendEmptyMessage(0)
                    }
                }, 301)
            }

        }
        rightDJ.setOnClickListener {
            //点击动作时开启打击音效
            if (SettingUtils.music()) {
                mediaPlayer!!.start()
            }
            rightcount++
            rightIsHiting = true
            leftIsHiting = false
            rightD.bringToFront()
            leftHeadA.visibility = View.VISIBLE
            leftHead.visibility = View.GONE
            rightD.visibility = View.VISIBLE
            right.visibility = View.GONE
            handler.postDelayed(object : Runnable {

                override fun run() {
                    rightD.visibility = View.GONE
                    right.visibility = View.VISIBLE
                    rightDbg.setImageResource(R.mipmap.tzzb_hongse_sd)
                    leftHeadA.visibility = View.GONE
                    leftHead.visibility = View.VISIBLE
                }
            }, 300)
            rightCount.setText(rightcount.toString() + "")
            //随机触发事件
            var num = Random().nextInt(60)
            // Mirrors the left roll with different values: 12 opens the plain door, 16 changes the
            // background, and 40 and 50 set the two flags that can catch a right tap.
            when (num) {
                12 -> {
                    isKM_R = true
                    door.setBackgroundResource(R.mipmap.tzzb_km)
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            isKM_R = false
                            door.setBackgroundResource(R.mipmap.tzzb_gm)
                        }
                    }, 1500)
                }
                16 -> rightDbg.setImageResource(R.mipmap.tzzb_hongse_sd1)
                40 -> {
                    teacher.setImageResource(R.mipmap.tzzb_lszt)
                    isLaoShiHT_R = true
                    handler.postDelayed(object : Runnable {

                        override fun run() {
                            isLaoShiHT_R = false
                            teacher.setImageResource(R.mipmap.tzzb_ls)

                        }
                    }, 1500)
                }
                50 -> {
                    door.setBackgroundResource(R.mipmap.tzzb_kmxz)
                    isXiaoZhangKM_R = true
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            isXiaoZhangKM_R = false
                            door.setBackgroundResource(R.mipmap.tzzb_gm)
                        }
                    }, 1500)
                }
            }

            //打击时被发现，受罚
            if ((isLaoShiHT_R.and(rightIsHiting)) || (isXiaoZhangKM_R.and(rightIsHiting))) {
                // Message 1 selects the right penalty, with the same 301 ms ordering after the
                // restore runnable.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        handler.sendEmptyMessage(1)
                    }
                }, 301)
            }

        }
        // Message 0 penalises the left side and message 1 the right. Each one shows the caught
        // side's standing image and blocks tapping for 2200 ms, then clears that side's hitting
        // and event flags so the same event cannot catch it again.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                //停止打击音效
                if (msg.what == 0) {
                    if (SettingUtils.music()) {
                        // This halts the hit sound that may still be playing from the click that
                        // was caught, and prepares it again for the next hit.
                        mediaPlayer!!.stop()
                        mediaPlayer!!.prepare()
                    }
                    // Hides both poses of the caught side so only the standing image shows.
                    left.visibility = View.GONE
                    leftD.visibility = View.GONE
                    leftStand.visibility = View.VISIBLE
                    // Both buttons are disabled, so the other player also loses 2200 ms of
                    // tapping.
                    leftDJ.isEnabled = false
                    rightDJ.isEnabled = false
                    handler.postDelayed(object : Runnable {

                        override fun run() {
                            // The buttons open again only if the round still runs (downCount is
                            // back at 30 once it has ended).
                            leftDJ.isEnabled = downCount < 30
                            rightDJ.isEnabled = downCount < 30
                            leftStand.visibility = View.GONE
                            left.visibility = View.VISIBLE
                            leftIsHiting = false
                            isLaoShiHT_L = false
                            isXiaoZhangKM_L = false
                        }
                    }, 2200)

                }
                if (msg.what == 1) {
                    if (SettingUtils.music()) {
                        mediaPlayer!!.stop()
                        mediaPlayer!!.prepare()
                    }
                    // Same steps as the left penalty, applied to the right side's images and
                    // flags.
                    right.visibility = View.GONE
                    rightD.visibility = View.GONE
                    rightStand.visibility = View.VISIBLE
                    rightDJ.isEnabled = false
                    leftDJ.isEnabled = false

                    handler.postDelayed(object : Runnable {

                        override fun run() {
                            rightDJ.isEnabled = downCount < 30
                            leftDJ.isEnabled = downCount < 30
                            rightStand.visibility = View.GONE
                            right.visibility = View.VISIBLE
                            rightIsHiting = false
                            isLaoShiHT_R = false
                            isXiaoZhangKM_R = false
                        }
                    }, 2200)


                }

            }
        }
    }

    /**
     * Because companion fields outlive the activity, pending countdown messages are cleared and
     * downCount is reset. Without the reset, a reopened screen would start from a partial count
     * and the penalty re-enable check would treat the round as still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler1 != null) {
            handler1!!.removeMessages(0)
        }
        if (handler2 != null) {
            handler2!!.removeMessages(0)
        }
        downCount = 30

    }

    /**
     * EventBus delivers posted String events to this method on the main thread while this instance
     * is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(o: String) {
        if (o == "refresh") {
        }
    }
}
