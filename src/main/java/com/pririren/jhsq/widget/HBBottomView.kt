/*
 * The bottom menu item of the barrage list, inflated from hand_barrage_bottom_view. Its XML
 * constructor fills the top image and the title text and colour from the HBBottomView styleable.
 * It also shows or hides two counter labels, the number and the music count. Callers later put
 * text in those labels through the two setters. Setting the text does not change visibility, so a
 * label hidden by its attribute stays GONE.
 */
package com.pririren.jhsq.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R

/**
 * 弹幕列表的底部菜单布局
 */
class HBBottomView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.hand_barrage_bottom_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.hand_barrage_bottom_view, this)
        var attribute = context.obtainStyledAttributes(attrs, R.styleable.HBBottomView)
        var topImg = findViewById<ImageView>(R.id.topImg)
        // If hbv_c_img is absent, the resource id falls back to 0.
        topImg.setImageResource(attribute.getResourceId(R.styleable.HBBottomView_hbv_c_img, 0))
        var botTitle = findViewById<TextView>(R.id.botTitle)
        botTitle.setText(attribute.getText(R.styleable.HBBottomView_hbv_a_title))
        findViewById<TextView>(R.id.botTitle).setTextColor(attribute.getColor(R.styleable.HBBottomView_hbv_b_title_color,Color.BLACK))
        // Both flags default to false, so the number and music count labels are GONE unless the
        // XML turns them on.
        var shownumber = attribute.getBoolean(R.styleable.HBBottomView_hbv_e_show_number,false)
        if (shownumber) {
            var number = findViewById<TextView>(R.id.number)
            number.visibility = View.VISIBLE
        } else if(!shownumber){
            var number = findViewById<TextView>(R.id.number)
            number.visibility = View.GONE
        }
        var showmusic = attribute.getBoolean(R.styleable.HBBottomView_hbv_d_show_music,false)
        if(showmusic){
            var musicnum = findViewById<TextView>(R.id.musicnum)
            musicnum.visibility = View.VISIBLE
        }else{
            var musicnum = findViewById<TextView>(R.id.musicnum)
            musicnum.visibility = View.GONE
        }


    }

    /**
     * 设置底部控件下面的数字
     */
    fun setNumber(num: String) {
        var number = findViewById<TextView>(R.id.number)
        number.setText(num)
    }

    /**
     * 设置伴奏底部的数字
     */
    fun setMusicNum(num: String) {
        var musicnum = findViewById<TextView>(R.id.musicnum)
        musicnum.setText(num)
    }

}
