/*
 * A horizontal item with an icon and a title, inflated from home_horizontal_item_view. Only the
 * two-argument constructor reads the HorizontalItemView styleable. It reads the icon resource (0
 * when absent), the title string, and the title colour, which defaults to black.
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
 * 水平布局的Item
 */
class HorizontalItemView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_horizontal_item_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_horizontal_item_view, this)
        var attribute = context.obtainStyledAttributes(attrs, R.styleable.HorizontalItemView)
        var img = findViewById<ImageView>(R.id.h_img)
        img.setImageResource(attribute.getResourceId(R.styleable.HorizontalItemView_hiv_a_icon, 0))

        var title = findViewById<TextView>(R.id.h_title)
        title.setText(attribute.getString(R.styleable.HorizontalItemView_hiv_b_title))

        findViewById<TextView>(R.id.h_title).setTextColor(attribute.getColor(
            R.styleable.HorizontalItemView_hiv_c_title_color,
            Color.BLACK))

        // Recycling hands the TypedArray back to the system, so it must come after every read
        // above; the array can't be used once recycled.
        attribute.recycle()

    }

    /**
     * This constructor only inflates; styled attributes are read just in the two-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_horizontal_item_view, this)

    }


}
