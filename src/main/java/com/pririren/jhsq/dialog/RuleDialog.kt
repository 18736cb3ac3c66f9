/*
 * Shows a full-screen dialog that lists rule lines in one text view, with a close image that
 * dismisses it. setRule looks up the hint view, so it works only after onCreate has set the
 * layout.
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

class RuleDialog(context:Context, themeResId:Int):Dialog(context,themeResId) {
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rule_dialog)
        window!!.decorView.setPadding(0,0,0,0)
        val lp=window!!.attributes
        lp.width=ViewGroup.LayoutParams.MATCH_PARENT
        lp.height=ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes=lp
        var closebtn=findViewById<ImageView>(R.id.close)
        closebtn.setOnClickListener { view:View ->
            dismiss()
        }
    }

    /**
     * Appends a newline after every item, so ["a", "b"] becomes "a\nb\n". An empty list runs no
     * iterations and clears the text.
     */
    fun setRule(rule:MutableList<String>) {
        var str=""
        for (i in 0..rule.size-1){
            str+=rule[i]+"\n"
        }
        findViewById<TextView>(R.id.hint).text=str
    }
}
