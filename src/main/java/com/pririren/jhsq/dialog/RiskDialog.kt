/*
 * Shows a full-screen dialog with one line of text and a close image that dismisses it. It also
 * has a change view whose click handler the caller attaches through next, and updateText replaces
 * the text. Both methods look up views in the layout that onCreate sets, so they work only after
 * show() or create() has run.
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

class RiskDialog : Dialog {
    var talks= mutableListOf<String>("","蹲在椅子上做出便秘的姿势","喝十杯啤酒","大声喊3遍，我是猪八戒")
    constructor(context:Context):super(context)
    constructor(context:Context,themeResId:Int):super(context,themeResId)
    protected override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_risk)
        // Clearing the decor padding and setting both sizes to MATCH_PARENT makes the layout fill
        // the whole screen instead of the default inset dialog frame.
        window!!.decorView.setPadding(0,0,0,0)
        val lp=window!!.attributes
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT
        lp.height=ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes=lp
        findViewById<ImageView>(R.id.close).setOnClickListener { v: View? ->
            dismiss()
        }
    }

    private fun getRandomNum():Int{
        return (1..4).random()
    }
    fun next(onClickListener:View.OnClickListener){
        findViewById<TextView>(R.id.change).setOnClickListener(onClickListener)
    }
    fun updateText(title:String){
        findViewById<TextView>(R.id.talk).text=title
    }
}
