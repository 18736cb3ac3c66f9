/*
 * An item with an icon above a title, inflated from home_vertical_item_view. The two-argument
 * constructor reads icon, title and title colour from the VerticalItemView styleable and then
 * recycles it. setTopIcon and setBottomTitle replace the icon and text at runtime. It uses the
 * same ids, h_img and h_title, as HorizontalItemView.
 */
package com.pririren.jhsq.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pririren.jhsq.R

/**
 * 垂直依次排下的Item
 */
class VerticalItemView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_vertical_item_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_vertical_item_view, this)
        var attribute = context.obtainStyledAttributes(attrs, R.styleable.VerticalItemView)
        var img = findViewById<ImageView>(R.id.h_img)
        img.setImageResource(attribute.getResourceId(R.styleable.VerticalItemView_viv_c_icon, 0))

        var title = findViewById<TextView>(R.id.h_title)
        title.setText(attribute.getString(R.styleable.VerticalItemView_viv_a_title))

        // The default title colour is opaque white ("#ffffffff", alpha first), unlike the black
        // default the other items use.
        findViewById<TextView>(R.id.h_title).setTextColor(attribute.getColor(
            R.styleable.VerticalItemView_viv_b_title_color,
            Color.parseColor("#ffffffff")))

        attribute.recycle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_vertical_item_view, this)

    }

    /**
     * 设置顶部图标
     */
    fun setTopIcon(icon:String){
        // Glide loads the icon string into h_img asynchronously, replacing any resource set from
        // XML. No placeholder or error image is given, unlike UserView.setHead.
        Glide.with(context).load(icon).into(findViewById<ImageView>(R.id.h_img))
    }
    fun setBottomTitle(title:String){
        findViewById<TextView>(R.id.h_title).setText(title)
    }


}
