/*
 * Shows a full-screen scrolling text: a background thread advances a vertical offset every 10 ms
 * and posts scrollTo calls to the MarqueenView, while a bottom toolbar opens panels for editing
 * the text, choosing a style target and setting scroll speed. The toolbar buttons set the mode
 * flags isTextSize, isBackground and isLightLimits, and these flags decide what a colour swatch
 * tap or the shared size seek bar changes. The colour channel and alpha seek bars ask
 * IsVipUtils().getVip each time and apply their value only when the callback reports true. The UI
 * thread writes textWidth and mqspeed and the scroll thread reads them, which is why both are
 * @Volatile.
 */
package com.pririren.jhsq.barrage

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar

import com.pririren.jhsq.R
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.utils.IsVipUtils
import com.pririren.jhsq.widget.ActionBar
import com.pririren.jhsq.widget.HBBottomView

class HandBarrageActivity : AppCompatActivity() {
    /**
     * Holds the size seek bar's progress as it stood when the user let go.
     */
    var textSize = 0
    /**
     * Each hex string is parsed with Color.parseColor for a swatch and also stored as that
     * swatch's text, so the click handler can parse the colour back from the view.
     */
    var colors = mutableListOf("#FFFFFF", "#FF0000", "#FED449", "#7EFE49", "#49FEFE", "#C142F6", "#F642C0", "#8442F6", "#75BAFF")
    /**
     * Text extent reported by MarqueenView, which the scroll thread uses as its wrap point; it is
     * read again after the text or the text size changes.
     */
    @Volatile
    var textWidth = 0
    /**
     * Offset passed to scrollTo. It starts negative and each wrap sets it back to a negative
     * value: on a 1920 px tall screen the reset is -1920 + (1920 / 1.7).toInt() = -1920 + 1129 =
     * -791.
     */
    var y = -1230
    /**
     * The textStyle handler sets only this flag and leaves the other two as they were, but the
     * swatch handler tests isTextSize first, so it takes precedence when more than one flag is
     * true.
     */
    var isTextSize = false
    var isLightLimits = false
    var isBackground = false
    @Volatile
    var mqspeed = 3
    /**
     * Assigned in onCreate, before any click handler can call hideSoftInputFromWindow on it.
     */
    lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_text)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        findViewById<ActionBar>(R.id.actionbar).setBackClick {
            finish()
        }
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Read before the thread starts, so the first wrap test uses a measured width instead of
        // 0.
        textWidth = findViewById<MarqueenView>(R.id.mq).getTextWidth()
        val scrollThread: Thread = object : Thread() {
            override fun run() {
                super.run()
                // The scrolling ends with the screen.
                while (!isDestroyed) {
                    // Only this thread writes y, so the read-modify-write needs no lock.
                    y += mqspeed
                    sleep(10)
                    // Wraps once the offset has passed the whole text plus one screen height; with
                    // textWidth 3000 and a 1920 px screen, that happens at y >= 4920.
                    if (y >= textWidth + resources.displayMetrics.heightPixels) {
                        y = -resources.displayMetrics.heightPixels + (resources.displayMetrics.heightPixels / 1.7).toInt()
                    }
                    // The view is scrolled on the main thread, to this tick's offset.
                    val top = y
                    runOnUiThread { findViewById<MarqueenView>(R.id.mq).scrollTo(0, top) }
                }
            }
        }
        // Started once per onCreate and not stored anywhere; the loop's isDestroyed check is what
        // ends it.
        scrollThread.start()
        /**
         * 文字编辑
         */
        findViewById<HBBottomView>(R.id.text).setOnClickListener {
            // Toggles the text input panel and closes the settings and speed panels, so only one
            // panel is open at a time.
            if (findViewById<LinearLayout>(R.id.llText).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llText).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.llsetbox).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
        }
        findViewById<TextView>(R.id.send).setOnClickListener {
            // Moves the typed text into the view and clears the box. The width is then measured
            // again so the wrap point fits the new text, and the keyboard is hidden using the edit
            // box's window token.
            findViewById<MarqueenView>(R.id.mq).setText(findViewById<EditText>(R.id.edithint).text.toString())
            findViewById<EditText>(R.id.edithint).setText("")
            textWidth = findViewById<MarqueenView>(R.id.mq).getTextWidth()
            findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.edithint).windowToken, 0)
        }
        /**
         * 字体样式选择
         */
        findViewById<HBBottomView>(R.id.textStyle).setOnClickListener {
            // Toggles the settings panel, shows the title row above the size bar and switches the
            // bar to text-size mode.
            if (findViewById<LinearLayout>(R.id.llsetbox).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.lltop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
            isTextSize = true
            findViewById<TextView>(R.id.toptitle).setText("大小")
            // SeekBar.min exists only from API 26. Older devices keep the range from the layout,
            // so there the bar's values do not map to the 324 to 444 size range given by 27..37
            // times 12.
            if (Build.VERSION.SDK_INT >= 26) {
                findViewById<AppCompatSeekBar>(R.id.sizeSeekBar).min = 27
                findViewById<AppCompatSeekBar>(R.id.sizeSeekBar).max = 37
            }
        }
        findViewById<HBBottomView>(R.id.background).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.llsetbox).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.GONE
            }
            // The background mode clears both other flags and hides the title row, because the
            // size bar has no meaning in this mode.
            isTextSize = false
            isLightLimits = false
            isBackground = true
            findViewById<LinearLayout>(R.id.lltop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
        }
        findViewById<HBBottomView>(R.id.light).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.llsetbox).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.lltop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
            // Both other flags are cleared before the progress reset below. If the reset fires the
            // listener, it therefore takes the mask branch and sets radius 5 + 12 = 17.
            isTextSize = false
            isBackground = false
            isLightLimits = true
            findViewById<TextView>(R.id.toptitle).setText("范围")
            // The mask range is 5..30, which the listener turns into radii 17..42.
            if (Build.VERSION.SDK_INT >= 26) {
                findViewById<AppCompatSeekBar>(R.id.sizeSeekBar).min = 5
                findViewById<AppCompatSeekBar>(R.id.sizeSeekBar).max = 30
                findViewById<AppCompatSeekBar>(R.id.sizeSeekBar).progress = 5
            }
        }
        // Closes the other panels and toggles only the speed panel. The title row is left as it
        // was.
        findViewById<HBBottomView>(R.id.speed).setOnClickListener {
            findViewById<LinearLayout>(R.id.llsetbox).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
            if (findViewById<LinearLayout>(R.id.llSpeed).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.llSpeed).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            }
        }
        /**
         * 添加颜色列表
         */
        addColorBarView()
        addBackgroundBarView()

        /**
         * 全部seekbar
         */
        findViewById<AppCompatSeekBar>(R.id.sizeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.e("--", progress.toString())
                // The same bar serves two modes. With progress 30, text-size mode sets size 360
                // and re-measures the width, while any other mode sets mask radius 42 and leaves
                // the width alone.
                if (isTextSize) {
                    findViewById<MarqueenView>(R.id.mq).setTextSize(progress * 12)
                    textWidth = findViewById<MarqueenView>(R.id.mq).getTextWidth()
                } else {
                    findViewById<MarqueenView>(R.id.mq).setMaskRadius(progress + 12)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Records only the final position; onProgressChanged has already applied every
                // step along the way.
                textSize = seekBar!!.progress
            }

        })

        /**
         * 红色
         */
        findViewById<AppCompatSeekBar>(R.id.redSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // getVip runs on every progress step. The value applied is twice the progress, so
                // the channel's range depends on the bar's max in the layout.
                IsVipUtils().getVip {
                    if (it) {
                        runOnUiThread {
                            findViewById<MarqueenView>(R.id.mq).setR(progress * 2)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // A user without VIP is stopped at the start of a drag: the bar goes back to 0 and
                // a toast explains why.
                IsVipUtils().getVip {
                    if (!it) {
                        findViewById<AppCompatSeekBar>(R.id.redSeekBar).progress = 0
                        runOnUiThread {
                            Toast.makeText(this@HandBarrageActivity, "未开通会员", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        /**
         * 绿色
         */
        findViewById<AppCompatSeekBar>(R.id.greenSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Same gating as the red channel, applied through setG.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                IsVipUtils().getVip {
                    if (it) {
                        runOnUiThread {
                            findViewById<MarqueenView>(R.id.mq).setG(progress * 2)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                IsVipUtils().getVip {
                    if (!it) {
                        findViewById<AppCompatSeekBar>(R.id.greenSeekBar).progress = 0
                        runOnUiThread {
                            Toast.makeText(this@HandBarrageActivity, "未开通会员", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        /**
         * 蓝色
         */
        findViewById<AppCompatSeekBar>(R.id.blueSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Same gating as the red channel, applied through setB.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                IsVipUtils().getVip {
                    if (it) {
                        runOnUiThread {
                            findViewById<MarqueenView>(R.id.mq).setB(progress * 2)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                IsVipUtils().getVip {
                    if (!it) {
                        findViewById<AppCompatSeekBar>(R.id.blueSeekBar).progress = 0
                        runOnUiThread {
                            Toast.makeText(this@HandBarrageActivity, "未开通会员", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        /**
         *透明度
         */
        findViewById<AppCompatSeekBar>(R.id.bottomSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Unlike the colour channels, this bar is also set back to 0 inside
                // onProgressChanged when getVip reports false, so programmatic changes get zeroed
                // too. The reset calls this method again once with 0, and at 0 no further change
                // happens, so the repeats stop.
                IsVipUtils().getVip {
                    if (it) {
                        runOnUiThread {
                            findViewById<MarqueenView>(R.id.mq).setA(progress * 2)
                        }
                    } else {
                        findViewById<AppCompatSeekBar>(R.id.bottomSeekBar).progress = 0
                    }

                }
                Log.e("--", fromUser.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                IsVipUtils().getVip {
                    if (!it) {
                        findViewById<AppCompatSeekBar>(R.id.bottomSeekBar).progress = 0
                        runOnUiThread {
                            Toast.makeText(this@HandBarrageActivity, "未开通会员", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        /**
         *滚动速度
         */
        findViewById<AppCompatSeekBar>(R.id.speedSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Takes effect on the scroll thread's next tick through the volatile field.
                mqspeed = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // A tap on the barrage area closes the text panel and toggles the bottom bar.
        findViewById<RelativeLayout>(R.id.barrage).setOnClickListener {
            findViewById<LinearLayout>(R.id.llText).visibility = View.GONE
            if (findViewById<LinearLayout>(R.id.bottombar).visibility == View.VISIBLE) {
                // Hiding slides the bar 250 px down over 400 ms and also closes the settings and
                // speed panels.
                val animation: Animation = TranslateAnimation(0f, 0f, 0f, 250f)
                animation.duration = 400
                animation.repeatMode = Animation.REVERSE
                findViewById<LinearLayout>(R.id.bottombar).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottombar).animation = animation
                findViewById<LinearLayout>(R.id.llsetbox).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            } else {
                // Showing slides the bar up from 250 px below its place, also over 400 ms.
                val animation: Animation = TranslateAnimation(0f, 0f, 250f, 0f)
                animation.duration = 400
                animation.repeatMode = Animation.REVERSE
                findViewById<LinearLayout>(R.id.bottombar).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bottombar).animation = animation
            }
        }
        // Passes "window focus lost" down to the barrage layout and its children.
        findViewById<RelativeLayout>(R.id.barrage).dispatchWindowFocusChanged(false)
        /**
         * 开通或者续费会员
         */
        IsVipUtils().getVip {
            // For VIP users the arrow is hidden and the label reads as active. Both branches open
            // VipActivity when rlvip is tapped.
            if (it) {
                runOnUiThread {
                    findViewById<ImageView>(R.id.left).visibility = View.GONE
                    findViewById<TextView>(R.id.viphint).setText("已开通")
                    findViewById<RelativeLayout>(R.id.rlvip).setOnClickListener {
                        startActivity(Intent(this@HandBarrageActivity, VipActivity::class.java))
                    }
                }
            } else {
                findViewById<RelativeLayout>(R.id.rlvip).setOnClickListener {
                    startActivity(Intent(this@HandBarrageActivity, VipActivity::class.java))
                }
            }
        }

    }

    /**
     * 添加颜色列表
     */
    private fun addColorBarView() {
        // Each swatch is an 18 dp square. The first gets a 10 dp left margin and the rest get 13
        // dp.
        for (i in 0 until colors.size) {
            val tvLable = TextView(this)
            tvLable.width = calculateDpToPx(18)
            tvLable.height = calculateDpToPx(18)
            tvLable.setPadding(25, 25, 25, 25)
            tvLable.text = colors[i]
            // Text colour equals background colour, so the hex string stays invisible while still
            // being readable in the click handler.
            tvLable.setTextColor(Color.parseColor(colors[i]))
            tvLable.setBackgroundColor(Color.parseColor(colors[i]))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i == 0) {
                params.leftMargin = calculateDpToPx(10)
            } else {
                params.leftMargin = calculateDpToPx(13)
            }
            tvLable.layoutParams = params
            tvLable.setOnClickListener() {
                Log.e("--", tvLable.text.toString())
                if (isTextSize) {
                    findViewById<MarqueenView>(R.id.mq).setTextColor(Color.parseColor(tvLable.text.toString()))
                } else if (isBackground) {
                    findViewById<MarqueenView>(R.id.mq).setMQBackgroundColor(Color.parseColor(tvLable.text.toString()))
                } else if (isLightLimits) {
                    // The mask colour is passed as the raw hex string instead of a parsed Int.
                    findViewById<MarqueenView>(R.id.mq).setMaskColor(tvLable.text.toString())
                }
            }
            findViewById<LinearLayout>(R.id.colorbar).addView(tvLable)
        }
    }

    /**
     * 添加颜色列表
     */
    fun addBackgroundBarView() {
        // Builds the same swatches, sizes and margins as addColorBarView; tapping one only logs
        // its hex string.
        for (i in 0 until colors.size) {
            val tvLable = TextView(this)
            tvLable.width = calculateDpToPx(18)
            tvLable.height = calculateDpToPx(18)
            tvLable.setPadding(25, 25, 25, 25)
            tvLable.text = colors[i]
            tvLable.setTextColor(Color.parseColor(colors[i]))
            tvLable.setBackgroundColor(Color.parseColor(colors[i]))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i == 0) {
                params.leftMargin = calculateDpToPx(10)
            } else {
                params.leftMargin = calculateDpToPx(13)
            }
            tvLable.layoutParams = params
            tvLable.setOnClickListener() {
                Log.e("--", tvLable.text.toString())
            }
        }
    }

    private fun calculateDpToPx(paddingInDp: Int): Int {
        val scale = resources.displayMetrics.density
        // Rounds to the nearest pixel. For example, 18 dp at density 2.75 gives 49.5 + 0.5 = 50,
        // and 13 dp gives 35.75 + 0.5 = 36.25, which truncates to 36.
        return (paddingInDp * scale + 0.5f).toInt()
    }


    private fun getStatusBarHeight(): Int {
        val resources = this.resources
        // Looks up the platform dimen by name in the "android" package. getIdentifier returns 0
        // when the name is missing, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val result = resources.getDimensionPixelSize(resourceId)
        Log.e("--", result.toString())
        return result
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Whatever orientation a caller asks for, portrait is requested instead.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun onResume() {
        super.onResume()
        // A new MyScrollView is constructed with this activity each time the activity resumes.
        MyScrollView(this)
    }
}
