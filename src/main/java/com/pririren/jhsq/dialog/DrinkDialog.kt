/*
 * Full-screen dialog showing one line of text at a time: the caller sets that text with updateText
 * and hooks its own handler to the change button through next, so choosing what comes next stays
 * outside the class. The rensong button opens WussOutActivity on top. All of these lookups need
 * the layout from onCreate, so call them after show().
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririren.jhsq.R
import com.pririren.jhsq.punish.WussOutActivity
import kotlin.random.Random

class DrinkDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    var talks = mutableListOf<String>("","","","")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_drink)
        val window = window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽高可设置具体大小
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }

        // The activity is started from the dialog's context and the dialog is not dismissed here.
        findViewById<TextView>(R.id.rensong).setOnClickListener {
            context.startActivity(Intent(context, WussOutActivity::class.java))
        }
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
