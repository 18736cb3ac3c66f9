/*
 * Full-screen red-packet dialog with the same flow as the question dialogs: updateText sets the
 * talk text and next attaches the caller's handler to the change button, both usable only after
 * show() has run onCreate and set the layout.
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

class RedPackageDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    var talks = mutableListOf<String>("","","","")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_red_package)
        val window = window
        // Removing the decor padding and matching the parent in both directions lets the layout
        // cover the screen edge to edge.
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

    fun next(onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.change).setOnClickListener(onClickListener)
    }

    fun updateText(title: String){
        val textView = findViewById<TextView>(R.id.talk)
        textView.text = title
    }

}
