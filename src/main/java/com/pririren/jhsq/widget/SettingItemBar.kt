/*
 * A settings row inflated from setting_item_bar. When built from XML, the left icon and title come
 * from the SettingItemBar styleable. Code then fills the right-hand text and shows or hides the
 * right arrow at runtime.
 */
package com.pririren.jhsq.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R

class SettingItemBar : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.setting_item_bar, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.setting_item_bar, this)
        var attribute = context.obtainStyledAttributes(attrs, R.styleable.SettingItemBar)
        //设置leftIcon
        var leftIcon = findViewById<ImageView>(R.id.leftIcon)
        // If sib_a_icon is not set, the resource id falls back to 0.
        leftIcon.setImageResource(
            attribute.getResourceId(
                R.styleable.SettingItemBar_sib_a_icon,
                0
            )
        )
        //设置title
        var title = findViewById<TextView>(R.id.leftTitle)
        title.setText(attribute.getString(R.styleable.SettingItemBar_sib_b_title))

    }

    fun setRightText(t: String) {
        findViewById<TextView>(R.id.righttext).setText(t)
    }
    /**
     * hide is passed straight to setVisibility, so it should be a View visibility constant such as
     * View.VISIBLE or View.GONE.
     */
    fun hideRightArrow(hide:Int){
        findViewById<ImageView>(R.id.rightarrow).setVisibility(hide)
    }

}
