/*
 * Full-screen dialog that shows the can_click_dialog layout and cannot be cancelled. Each time it
 * starts, its window is stretched to match its parent with no decor padding. Touch-down events on
 * it are consumed here.
 */
package com.pririren.jhsq.mines

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup

import com.pririren.jhsq.R

class CanClickDialog : Dialog {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    override fun onStart() {
        super.onStart()
        // Clearing the decor padding lets the MATCH_PARENT size set below reach the window edges.
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.can_click_dialog)
        // With this set, the back key does not close the dialog.
        setCancelable(false)
    }

    // Consume touch-down events so the dialog is not dismissed by touches
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
