/*
 * Bottom sheet that lists the numbers 1 to 6 as tappable rows and reports the tapped number
 * through ItemClick. onCreate builds the rows into botbox, and onStart pins the window to the
 * bottom edge at full width. Because itemClick is lateinit, setItemClick must be called before any
 * row is tapped.
 */
package com.pririren.jhsq.intime

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pririren.jhsq.R

class PNBottomDialog(context: Context,themeResId:Int): Dialog(context,themeResId) {
  private lateinit  var  itemClick: ItemClick
    interface ItemClick {
        fun itemclick(value: Int)
    }

    fun setItemClick(itemClick: ItemClick) {
        this.itemClick = itemClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_view)
        // Each pass adds a row labelled i + 1 and a divider below it, so botbox gets twelve new
        // views: row 1, divider, row 2, and so on to row 6 and its divider.
        for (i in 0..5) {
            val item = i + 1
            val textView = TextView(context)
            textView.setText(item.toString())
            textView.setTextColor(Color.BLACK)
            textView.setGravity(Gravity.CENTER)
            // Only the first row gets the bordered drawable; the rest are plain white.
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.sjggj_bottom_border_bg)
            } else {
                textView.setBackgroundColor(Color.WHITE)
            }
            // 50 dp converted to pixels, for example 150 px at density 3.
            val height = dip2px(context, 50f)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            textView.setLayoutParams(params)
            val view = View(context)
            view.setBackgroundColor(Color.parseColor("#E3E3E3"))
            // The divider height is 2 raw pixels, not dp.
            view.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2))
            findViewById<LinearLayout>(R.id.botbox).addView(textView)
            findViewById<LinearLayout>(R.id.botbox).addView(view)
            // The value is read back from the label text, so row "4" reports 4.
            textView.setOnClickListener {itemClick.itemclick(textView.text.toString().toInt())}
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }


    }

    override fun onStart() {
        super.onStart()
        // Window attributes are changed in onStart and written back with setAttributes so they
        // take effect.
        val window = getWindow()
        val wlp = window!!.getAttributes()
        wlp.gravity = Gravity.BOTTOM
        wlp.width = RelativeLayout.LayoutParams.MATCH_PARENT
        window.setAttributes(wlp)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
     * 2.625 gives 131.25 + 0.5 = 131.75, which truncates to 131.
     */
    fun dip2px(context: Context, size: Float): Int {
        val scale: Float = context.getResources().getDisplayMetrics().density
        return (size * scale + 0.5f).toInt()
    }
}
