/*
 * Non-cancelable confirm dialog with only cancel and agree buttons: the caller wires both through
 * setCancelClick and setAgreeClick after show(), because the buttons are looked up in the layout
 * set by onCreate, and onStart centres the window at full width on every show.
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririren.jhsq.R

class AgreeDialog1 : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agree_dialog1)
        setCancelable(false);



    }

    fun setCancelClick(onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.cancel).setOnClickListener(onClickListener)
    }
    fun setAgreeClick(onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.agree).setOnClickListener(onClickListener)
    }




    override fun onStart() {
        super.onStart()

        val window = window!!
        with(window.attributes) {
            window.attributes = this.apply {
                gravity = Gravity.CENTER//这里可以设置dialog显示的位置
                width = ViewGroup.LayoutParams.MATCH_PARENT//宽高可设置具体大小
            }
        }
        // A transparent window background removes the default dialog frame so only the layout's
        // own shape is visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
