/*
 * Compound view that shows a card's rank and title; both constructors inflate shi_san_edit_view
 * into the view itself. The two texts can be set from XML through the ev_a_num and ev_b_title
 * attributes, or later with setNum and setTitle.
 */
package com.pririren.jhsq.shisan

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pririren.jhsq.R

@SuppressLint("Recycle")
class EditView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.shi_san_edit_view, this)
    }

    @SuppressLint("CustomViewStyleable", "ResourceAsColor")
    constructor(context: Context?, attrs: AttributeSet?) :
            super(context, attrs) {

        LayoutInflater.from(getContext())
                .inflate(R.layout.shi_san_edit_view, this)

        // The attributes are read after inflation because the num and title TextViews must exist
        // before their XML values can be applied. The typed array is recycled once both values
        // have been read.
        var typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.EditView)

        var num = findViewById<TextView>(R.id.num)
        num.setText(typedArray!!.getString(R.styleable.EditView_ev_a_num))

        var title = findViewById<TextView>(R.id.title)
        title.setText(typedArray.getString(R.styleable.EditView_ev_b_title))

        typedArray.recycle()
    }

    /**
     * 设置num
     */
    fun setNum(s: String) {
        findViewById<TextView>(R.id.num).setText(s)
    }

    /**
     *  设置title
     */
    fun setTitle(ss: String) {
        findViewById<TextView>(R.id.title).setText(ss)
    }

    fun setEditClick(onClickListener: View.OnClickListener) {
        // Only the edit icon receives this listener, not the whole view.
        findViewById<ImageView>(R.id.editImg).setOnClickListener(onClickListener)
    }
}
