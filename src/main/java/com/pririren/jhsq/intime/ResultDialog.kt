/*
 * Shows the result of a timing round in a full-screen dialog with up to six ItemView rows, one per
 * player. onCreate inflates the layout and gives every row the same time colour, and onStart
 * stretches the window over a transparent background. The caller then passes the player count and
 * the time strings to setPlayNum. With one player, row 1 shows the distance from two seconds plus
 * a hint line. With more players, each row shows its time and a strictly largest time is
 * highlighted. Every method after onCreate looks views up by id, so show() or create() must have
 * run first.
 */
package com.pririren.jhsq.intime

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pririren.jhsq.R
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 计时结果弹窗
 */
class ResultDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    var num = 0


    /**
     * The content view must be set before any findViewById call, here and in the setters. The
     * colours set below are only starting values, the same for every row. setPlayNum overwrites
     * them whenever one time is strictly larger than all the others.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.in_time_result_dialog)
        // All six rows start in the same colour that setPlayNum later gives a strictly largest
        // time. A row only turns white when some other row's time beats it.
        findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#E4C2FF"))
        findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#E4C2FF"))
        findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#E4C2FF"))
        findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#E4C2FF"))
        findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#E4C2FF"))
        findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#E4C2FF"))
    }


    /**
     * Dialog calls onStart on every show(), after onCreate, so these window settings are applied
     * again each time the dialog appears.
     */
    override fun onStart() {
        super.onStart()
        // The params object is edited and then assigned back through window.attributes, because
        // changing the returned object alone does not push the new values to the window.
        val window = window!!
        val params = window.attributes
        // TOP gravity only places the window when it is smaller than the screen. The MATCH_PARENT
        // width and height below make it fill the display.
        params.gravity = Gravity.TOP
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
        // Replaces the theme's window background with a transparent drawable, so only what the
        // layout itself draws is visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Fills rows for pnum players, from 1 to 6. Any other count matches no branch and changes
     * nothing. Only the first pnum time strings are read, so the rest can hold any text. A string
     * that is read must parse as a number, or toFloat or BigDecimal throws NumberFormatException.
     * Rows are only ever made visible, never hidden again. Colours change only when a strict
     * maximum exists, so a later call on the same dialog with fewer players or a tie keeps rows
     * and colours from the earlier call.
     */
    fun setPlayNum(pnum: Int, time1: String, time2: String, time3: String, time4: String, time5: String, time6: String) {
        when (pnum) {
            1 -> {
                findViewById<ItemView>(R.id.play1).visibility = View.VISIBLE
                // Only this branch hides the right part of row 1. A later call with more players
                // on the same dialog leaves that part gone.
                findViewById<ItemView>(R.id.play1).setRightViewVisible(View.GONE)
                // Here time1 is divided by 100 before use, unlike the branches below, which format
                // their strings as given. Stripping every minus sign after formatting turns the
                // signed difference into its magnitude. DecimalFormat takes its symbols from the
                // default locale, so some locales show a comma, as in 0,15S.
                val df = DecimalFormat("0.00")
                // 单人模式：显示与 2 秒目标的差值
                findViewById<ItemView>(R.id.play1).setTimeMills(df.format((time1.toFloat() / 100f).toDouble() - 2.0).replace("-", "") + "S")
                // Logs the time in seconds at error level, for example 1.85 for the string "185".
                Log.e("--时间", (time1.toFloat() / 100f).toString() + "")
                // The sign of the difference from 2 seconds picks the hint. For example, "185"
                // gives 1.85 - 2.0 = -0.15, which shows "0.15S" with the faster hint. "215" gives
                // +0.15, which shows "0.15S" with the slower hint. A stop exactly on 2.00 shows
                // neither hint, nor the one of an earlier round.
                if ((time1.toFloat() / 100f).toDouble() - 2.0 < 0.0) {
                    findViewById<TextView>(R.id.resulthint).text = "还是快了一点，乖乖的接受惩罚吧"
                } else if ((time1.toFloat() / 100f).toDouble() - 2.0 > 0.0) {
                    findViewById<TextView>(R.id.resulthint).text = "还是慢了一点，乖乖的接受惩罚吧"
                } else {
                    findViewById<TextView>(R.id.resulthint).text = ""
                }
            }
            2 -> {
                findViewById<ItemView>(R.id.play1).visibility = View.VISIBLE
                // From here on the time strings are shown as given, rounded to two decimals, while
                // the comparisons parse the same strings again as Float.
                findViewById<ItemView>(R.id.play2).visibility = View.VISIBLE
                // Both rows show their time. Only the row with the larger time gets the highlight
                // colour and the other row gets white. If the two times are equal, neither branch
                // runs, so both rows keep the colours set in onCreate.
                // DecimalFormat rounds half-even by default. BigDecimal("3.456") shows "3.46S"
                // and BigDecimal("3.145") shows "3.14S".
                val df = DecimalFormat("0.00")
                // Display and comparison can disagree. For "3.145" and "3.14", both rows read
                // 3.14S, but 3.145f > 3.14f, so row 1 still gets the highlight.
                findViewById<ItemView>(R.id.play1).setTimeMills(df.format(BigDecimal(time1)) + "S")
                findViewById<ItemView>(R.id.play2).setTimeMills(df.format(BigDecimal(time2)) + "S")
                // The times are compared as Float. Two strings that differ only beyond Float
                // precision, such as "1.00000001" and "1.00000002", both become 1.0f and count as
                // a tie.
                if (time1.toFloat() > time2.toFloat()) {
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#ffffff"))

                }
                // At most one of the two checks can hold, so at most one recolouring runs and the
                // order of the two ifs does not matter.
                if (time1.toFloat() < time2.toFloat()) {
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#ffffff"))
                }
            }
            // For three or more players, every visible row shows its time. The strictly largest
            // time gets #E4C2FF and the rest are set to white. If two or more players tie for the
            // largest time, no branch matches and the colours from onCreate remain.
            3 -> {
                findViewById<ItemView>(R.id.play1).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play2).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play3).visibility = View.VISIBLE
                val df = DecimalFormat("0.00")
                findViewById<ItemView>(R.id.play1).setTimeMills(df.format(BigDecimal(time1)) + "S")
                findViewById<ItemView>(R.id.play2).setTimeMills(df.format(BigDecimal(time2)) + "S")
                findViewById<ItemView>(R.id.play3).setTimeMills(df.format(BigDecimal(time3)) + "S")
                // Each condition needs its time to beat every other one strictly, so at most one
                // of the three blocks runs. For 2.5, 3.1 and 1.9, only the second block runs: row
                // 2 gets the highlight and rows 1 and 3 turn white.
                if (time1.toFloat() > time2.toFloat() && time1.toFloat() > time3.toFloat()) {
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time2.toFloat() > time1.toFloat() && time2.toFloat() > time3.toFloat()) {
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                // For 3.1, 3.1 and 1.9, no block runs because neither 3.1 beats the other. The
                // rows keep whatever colours they had before this call.
                if (time3.toFloat() > time1.toFloat() && time3.toFloat() > time2.toFloat()) {
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
            }
            // Rows 5 and 6 are not touched here, so their visibility, text and colour stay as the
            // layout or an earlier call left them.
            4 -> {
                findViewById<ItemView>(R.id.play1).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play2).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play3).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play4).visibility = View.VISIBLE
                val df = DecimalFormat("0.00")
                findViewById<ItemView>(R.id.play1).setTimeMills(df.format(BigDecimal(time1)) + "S")
                findViewById<ItemView>(R.id.play2).setTimeMills(df.format(BigDecimal(time2)) + "S")
                findViewById<ItemView>(R.id.play3).setTimeMills(df.format(BigDecimal(time3)) + "S")
                findViewById<ItemView>(R.id.play4).setTimeMills(df.format(BigDecimal(time4)) + "S")
                // For 1.20, 4.05, 4.05 and 0.90, the largest time is tied, so none of the four
                // blocks runs. For 1.20, 4.05, 3.99 and 0.90, only the second block runs.
                if (time1.toFloat() > time2.toFloat() && time1.toFloat() > time3.toFloat() && time1.toFloat() > time4.toFloat()) {
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time2.toFloat() > time1.toFloat() && time2.toFloat() > time3.toFloat() && time2.toFloat() > time4.toFloat()) {
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time3.toFloat() > time1.toFloat() && time3.toFloat() > time2.toFloat() && time3.toFloat() > time4.toFloat()) {
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time4.toFloat() > time1.toFloat() && time4.toFloat() > time2.toFloat() && time4.toFloat() > time3.toFloat()) {
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
            }
            // Reads time1 to time5 only. time6 is never parsed in this branch, so a non-numeric
            // sixth string does not throw.
            5 -> {
                findViewById<ItemView>(R.id.play1).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play2).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play3).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play4).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play5).visibility = View.VISIBLE
                val df = DecimalFormat("0.00")
                findViewById<ItemView>(R.id.play1).setTimeMills(df.format(BigDecimal(time1)) + "S")
                findViewById<ItemView>(R.id.play2).setTimeMills(df.format(BigDecimal(time2)) + "S")
                findViewById<ItemView>(R.id.play3).setTimeMills(df.format(BigDecimal(time3)) + "S")
                findViewById<ItemView>(R.id.play4).setTimeMills(df.format(BigDecimal(time4)) + "S")
                findViewById<ItemView>(R.id.play5).setTimeMills(df.format(BigDecimal(time5)) + "S")
                // A string that BigDecimal cannot parse throws in the setTimeMills calls above. By
                // then the earlier rows already show their new text, but no colour has changed.
                if (time1.toFloat() > time2.toFloat() && time1.toFloat() > time3.toFloat() && time1.toFloat() > time4.toFloat() && time1.toFloat() > time5.toFloat()) {
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time2.toFloat() > time1.toFloat() && time2.toFloat() > time3.toFloat() && time2.toFloat() > time4.toFloat() && time2.toFloat() > time5.toFloat()) {
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                // The white rows are set in a different order than in the other blocks. This has
                // no effect, because each call sets the colour of one row only.
                if (time3.toFloat() > time1.toFloat() && time3.toFloat() > time2.toFloat() && time3.toFloat() > time4.toFloat() && time3.toFloat() > time5.toFloat()) {
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time4.toFloat() > time1.toFloat() && time4.toFloat() > time2.toFloat() && time4.toFloat() > time3.toFloat() && time4.toFloat() > time5.toFloat()) {
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time5.toFloat() > time1.toFloat() && time5.toFloat() > time2.toFloat() && time5.toFloat() > time3.toFloat() && time5.toFloat() > time4.toFloat()) {
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
            }
            // Six is the largest count handled, matching the six row ids, play1 to play6, that
            // this class looks up.
            6 -> {
                findViewById<ItemView>(R.id.play1).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play2).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play3).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play4).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play5).visibility = View.VISIBLE
                findViewById<ItemView>(R.id.play6).visibility = View.VISIBLE
                val df = DecimalFormat("0.00")
                findViewById<ItemView>(R.id.play1).setTimeMills(df.format(BigDecimal(time1)) + "S")
                findViewById<ItemView>(R.id.play2).setTimeMills(df.format(BigDecimal(time2)) + "S")
                findViewById<ItemView>(R.id.play3).setTimeMills(df.format(BigDecimal(time3)) + "S")
                findViewById<ItemView>(R.id.play4).setTimeMills(df.format(BigDecimal(time4)) + "S")
                findViewById<ItemView>(R.id.play5).setTimeMills(df.format(BigDecimal(time5)) + "S")
                findViewById<ItemView>(R.id.play6).setTimeMills(df.format(BigDecimal(time6)) + "S")
                // For 2.00, 2.50, 1.75, 2.49, 0.80 and 2.50, two rows tie at 2.50, so no block
                // runs. If the last time is 2.51 instead, only the final block runs and row 6 gets
                // the highlight.
                if (time1.toFloat() > time2.toFloat() && time1.toFloat() > time3.toFloat() && time1.toFloat() > time4.toFloat() && time1.toFloat() > time5.toFloat() && time1.toFloat() > time6.toFloat()) {
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time2.toFloat() > time1.toFloat() && time2.toFloat() > time3.toFloat() && time2.toFloat() > time4.toFloat() && time2.toFloat() > time5.toFloat() && time2.toFloat() > time6.toFloat()) {
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time3.toFloat() > time1.toFloat() && time3.toFloat() > time2.toFloat() && time3.toFloat() > time4.toFloat() && time3.toFloat() > time5.toFloat() && time3.toFloat() > time6.toFloat()) {
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time4.toFloat() > time1.toFloat() && time4.toFloat() > time2.toFloat() && time4.toFloat() > time3.toFloat() && time4.toFloat() > time5.toFloat() && time4.toFloat() > time6.toFloat()) {
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                if (time5.toFloat() > time1.toFloat() && time5.toFloat() > time2.toFloat() && time5.toFloat() > time3.toFloat() && time5.toFloat() > time4.toFloat() && time5.toFloat() > time6.toFloat()) {
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
                // Last of the six checks. A strict maximum is unique, so if an earlier block has
                // already run in this call, this condition is false.
                if (time6.toFloat() > time1.toFloat() && time6.toFloat() > time2.toFloat() && time6.toFloat() > time3.toFloat() && time6.toFloat() > time4.toFloat() && time6.toFloat() > time5.toFloat()) {
                    findViewById<ItemView>(R.id.play6).setTimerMillsColor(Color.parseColor("#E4C2FF"))
                    findViewById<ItemView>(R.id.play1).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play2).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play3).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play4).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                    findViewById<ItemView>(R.id.play5).setTimerMillsColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
    }

    /**
     * A view holds one click listener, so a second call replaces the first. Like the other
     * setters, this looks the view up by id and needs onCreate to have set the content view.
     */
    fun setPunish(onClickListener: View.OnClickListener) {
        findViewById<RelativeLayout>(R.id.punish).setOnClickListener(onClickListener)
    }

    /**
     * Nothing in this class dismisses or resets the dialog on this click. The passed listener
     * decides what happens, including what the rows show on the next round.
     */
    fun setRestart(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.restart).setOnClickListener(onClickListener)
    }

    /**
     * The dialog does not close itself on this tap. The passed listener must call dismiss() if the
     * dialog is meant to go away.
     */
    fun setClose(onClickListener: View.OnClickListener) {
        findViewById<ImageView>(R.id.close).setOnClickListener(onClickListener)
    }
}
