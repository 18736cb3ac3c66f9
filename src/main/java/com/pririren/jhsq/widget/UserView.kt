/*
 * A user header with an avatar, a nickname and a tag line, inflated from user_layout. Every
 * constructor only inflates and reads no attributes. All content arrives through the three
 * setters.
 */
package com.pririren.jhsq.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pririren.jhsq.R

class UserView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.user_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.user_layout, this)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.user_layout, this)

    }

    fun setHead(img: String) {
        // Glide loads img asynchronously and crops it to a circle. It shows icon_toux while
        // loading and again if the load fails.
        Glide.with(context).load(img).apply(RequestOptions.circleCropTransform())
            .placeholder(R.mipmap.icon_toux).error(R.mipmap.icon_toux)
            .into(findViewById<ImageView>(R.id.headimg))
    }

    fun setNick(name: String) {
        findViewById<TextView>(R.id.nickname).setText(name)
    }

    fun setBotTag(tag: String) {
        findViewById<TextView>(R.id.usertag).setText(tag)
    }

}
