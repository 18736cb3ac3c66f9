/*
 * Full-screen dialog for entering a single text: the caller registers a submit action on the ok
 * card and reads the entry with getTitle once show() has run onCreate, since both look up views
 * from that layout.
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

class EditPockerDialog : Dialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edit_pocker_dialog)

        val window = window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽高可设置具体大小
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }

    }

    fun submit(onClickListener: View.OnClickListener){
        findViewById<CardView>(R.id.ok).setOnClickListener(onClickListener)
    }

    /**
     * Reads the epocker field at call time, so it returns whatever is typed when the submit
     * handler runs.
     */
    fun getTitle():String{
        val ePocker = findViewById<EditText>(R.id.epocker)
        return ePocker.text.toString()
    }

}
