/*
 * Shows a full-screen result dialog with one text line, the hint, which callers set to the drawn
 * card's type or the number of cards left; tapping the restart area closes it.
 */
package com.pririren.jhsq.shisan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R

class ShiSanDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shisan_dialog)
        // Tapping the restart area only dismisses the dialog; it does not reset any game state.
        findViewById<RelativeLayout>(R.id.restart).setOnClickListener{dismiss()}
    }
    override fun onStart() {
        super.onStart()
        // Clearing the decor padding lets the MATCH_PARENT size below cover the whole screen edge
        // to edge.
        window!!.decorView.setPadding(0,0,0,0)
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes=lp
    }
    /**
     * The text view exists only after onCreate has set the layout, so the listener calls show()
     * before this method.
     */
    fun setHint(title:String){
        findViewById<TextView>(R.id.hint1).text = title
    }

    /**
     * Shows how many of the given cards are left; an empty list means the deck is used up.
     */
    fun setData(context: Context, pais: MutableList<Int>) {
        setHint(if (pais.isEmpty()) "扑克已抽完" else "剩余扑克数量：" + pais.size + "张")
    }

}
