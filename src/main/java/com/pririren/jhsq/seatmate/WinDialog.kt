/*
 * Shows a full-screen dialog with a result image, two lines of text and a continue button from
 * R.layout.win_dialog_view. onCreate sets the layout and onStart stretches and tints the window.
 * The setters look views up by id, so they work only once the dialog has been created, such as
 * after show().
 */
package com.pririren.jhsq.seatmate

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.pririren.jhsq.R

class WinDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.win_dialog_view)
    }

    override fun onStart() {
        super.onStart()
        val window = window
        val decor = window!!.decorView
        // With the decor padding cleared and both sizes set to MATCH_PARENT, the content reaches
        // every edge instead of keeping the default dialog inset.
        decor.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        // The ARGB string gives a translucent dark backdrop behind the content.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#19000000")))
    }

    fun setWinImage(image: Int) {
        (findViewById<View>(R.id.img) as ImageView).setImageResource(image)
    }

    fun setT1(t: String) {
        val t1 = findViewById<View>(R.id.t1) as TextView
        t1.text = t
    }

    fun setT2(t: String) {
        val t2 = findViewById<View>(R.id.t2) as TextView
        t2.text = t
    }

    fun setGoOnClick(onClickListener: View.OnClickListener) {
        (findViewById<View>(R.id.goon) as TextView).setOnClickListener(onClickListener)
    }
}
