/*
 * Shows one result row inflated from a layout and later updated through setters that find the same
 * child views by id. The two-argument constructor, used when the row is declared in XML, copies
 * the mills attribute into timeMills and picks a hint for title3 from a number attribute.
 */
package com.pririren.jhsq.intime

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.pririren.jhsq.R

class ItemView : RelativeLayout {


    constructor(context: Context?): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.time_result_dialog_item, this)
    }
    constructor(context: Context? ,attrs: AttributeSet?):super(context,attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.time_result_dialog_item, this)
        // context is force-unwrapped here, so this constructor needs a non-null context.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.ItemView)
        val mills = typedArray.getString(R.styleable.ItemView_iv_b_mills)

            findViewById<TextView>(R.id.timeMills).setText(mills)
        // Only the strings "1" through "6" set a hint; any other value or a missing attribute
        // leaves title3 unchanged.
        when (typedArray.getString(R.styleable.ItemView_iv_a_number)) {
            "1" -> findViewById<TextView>(R.id.title3).setHint("一")
            "2" -> findViewById<TextView>(R.id.title3).setHint("二")
            "3" -> findViewById<TextView>(R.id.title3).setHint("三")
            "4" -> findViewById<TextView>(R.id.title3).setHint("四")
            "5" -> findViewById<TextView>(R.id.title3).setHint("五")
            "6" -> findViewById<TextView>(R.id.title3).setHint("六")
        }

        // The TypedArray is recycled only after both attributes have been read.
        typedArray.recycle()
    }

    fun setTimerMillsColor(color: Int) {
        findViewById<TextView>(R.id.timeMills).setTextColor(color)
    }
    fun setTimeMills(time: String) {
        findViewById<TextView>(R.id.timeMills).setText(time)
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setRightViewVisible(visible: Int) {
        findViewById<RelativeLayout>(R.id.rightView).setVisibility(visible)
    }
}
