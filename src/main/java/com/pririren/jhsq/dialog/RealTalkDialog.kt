/*
 * Full-screen dialog that displays one question at a time: the caller puts text on screen with
 * updateText and attaches its own handler to the change button via next, both after show() so that
 * onCreate's layout exists.
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririren.jhsq.R
import kotlin.random.Random

class RealTalkDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Four preset questions kept public and mutable; the text on screen comes only from
     * updateText.
     */
    var talks = mutableListOf("你接受姐弟恋吗？", "你有痔疮吗？", "你是不是喜欢我","昨天晚上你干什么去了")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_real_talk)
        val window = window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽高可设置具体大小
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
    }

    private fun getRandomNum(): Int {
        return (1..4).random(Random)
    }

    /**
     * Replaces any earlier listener on the change button, so only the latest handler runs.
     */
    fun next(onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.change).setOnClickListener(onClickListener)
    }

    fun updateText(title: String){
        val textView = findViewById<TextView>(R.id.talk)
        textView.text = title
    }

}
