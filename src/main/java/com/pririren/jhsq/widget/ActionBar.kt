/*
 * A custom navigation bar that inflates layout_actionbar into itself. That layout holds a back
 * container, a back icon, a centre title and a background root. When built from XML, the
 * two-argument constructor applies the title, the title colour and whether back is visible, all
 * from the ActionBar styleable; the other constructors only inflate. Each setter looks up its
 * child id on every call, so an activity can restyle the bar after inflation.
 */
package com.pririren.jhsq.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R

/**
 * 自定义导航栏
 */
class ActionBar : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_actionbar, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_actionbar, this)
        // The title colour falls back to Color.BLACK and showBack defaults to false, so the back
        // area is hidden unless the XML enables it.
        var attribute = context.obtainStyledAttributes(attrs, R.styleable.ActionBar)
        var title = findViewById<TextView>(R.id.title)
        title.setText(attribute.getText(R.styleable.ActionBar_actionbarTitle))
        findViewById<TextView>(R.id.title).setTextColor(
            attribute.getColor(
                R.styleable.ActionBar_actionbarTitleColor,
                Color.BLACK
            )
        )
        var showBack = attribute.getBoolean(R.styleable.ActionBar_showBack, false)
        if (showBack) {
            findViewById<FrameLayout>(R.id.back).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.back).visibility = View.GONE
        }


    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_actionbar, this)

    }

    /**
     * 设置左边按钮的点击事件
     */
    fun setBackClick(onClickListener: OnClickListener) {
        // The listener goes on the back FrameLayout, the same view whose visibility the XML
        // constructor sets.
        findViewById<FrameLayout>(R.id.back).setOnClickListener(onClickListener)
    }

    /**
     * 设置中间标题的内容
     */
    fun setTitle(str: String) {
        findViewById<TextView>(R.id.title).setText(str)
    }

    /**
     * 设置NavigationBar背景颜色
     */
    fun setMainColor(color: String) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" strings such as "#ffffff" and throws
        // IllegalArgumentException on text it cannot parse. setTitleColor below behaves the same
        // way.
        findViewById<RelativeLayout>(R.id.main).setBackgroundColor(Color.parseColor(color))

    }

    /**
     * 修改返回按钮的样式
     */
    fun setBackImg(back: Int) {
        findViewById<ImageView>(R.id.backimg).setImageResource(back)
    }

    /**
     * 修改标题的颜色
     */
    fun setTitleColor(str: String) {
        findViewById<TextView>(R.id.title).setTextColor(Color.parseColor(str))
    }
}
