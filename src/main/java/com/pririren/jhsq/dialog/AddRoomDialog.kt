/*
 * Full-screen dialog for typing a room code: the caller wires the join card through join and reads
 * the text with getRoomCode, both of which look up views from the layout set in onCreate, so call
 * them only after show().
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.pririren.jhsq.R

class AddRoomDialog : Dialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_add_room)

        val window = window
        // Zero decor padding plus MATCH_PARENT width and height make the layout fill the screen
        // instead of sitting in a framed, inset box.
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽高可设置具体大小
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }

    }

    fun join(onClickListener: View.OnClickListener){
        findViewById<CardView>(R.id.join).setOnClickListener(onClickListener)
    }

    fun getRoomCode():String{
        val eText = findViewById<EditText>(R.id.roomcode)
        return eText.text.toString()
    }

}
