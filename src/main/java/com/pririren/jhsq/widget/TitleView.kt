/*
 * A row with a title on the left and an icon on the right, inflated from home_tiitle_view. The XML
 * constructor reads the TitleView styleable: the icon resource (0 when absent), the title text,
 * and the title colour, which defaults to black. It then recycles the array. The two setters
 * replace the same title and icon from code.
 */
package com.pririren.jhsq.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R

/**
 * 左边标题、右边图标的Item
 */
class TitleView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_tiitle_view, this)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_tiitle_view, this)
        var attribute = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        var img = findViewById<ImageView>(R.id.rightIcon)
        img.setImageResource(attribute.getResourceId(R.styleable.TitleView_tv_c_right_icon, 0))

        var title = findViewById<TextView>(R.id.leftTitle)
        title.setText(attribute.getText(R.styleable.TitleView_tv_a_title))
        findViewById<TextView>(R.id.leftTitle).setTextColor(
            attribute.getColor(
                R.styleable.TitleView_tv_b_title_color,
                Color.BLACK
            )
        )
        // Recycle only after the last attribute read, since a recycled TypedArray can't be read.
        attribute.recycle()
    }

    //设置左边名字
    fun setLeftTitle(title: String) {
        findViewById<TextView>(R.id.leftTitle).setText(title)
    }

    /**
     * 设置右边图标
     */
    fun setRightImage(img: Int) {
        // img is a drawable resource id, applied at once on the calling thread.
        findViewById<ImageView>(R.id.rightIcon).setImageResource(img)
    }
}
