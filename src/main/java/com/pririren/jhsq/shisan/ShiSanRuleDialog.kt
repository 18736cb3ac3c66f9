/*
 * Shows the rule layout in a dialog that a close icon dismisses. onStart clears the decor padding
 * and makes the window match its parent in both directions, so the layout fills the screen.
 */
package com.pririren.jhsq.shisan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import com.pririren.jhsq.R

class ShiSanRuleDialog(context: Context, themeResId: Int) :  Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shi_san_rule_dialog)
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
    }
    override fun onStart() {
        super.onStart()
        // Padding is cleared first so the content reaches the edges of the full-size window.
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
    }
}
