/*
 * Shows a full-screen dialog with a head image that the caller sets and two image buttons, again
 * and punish, whose click actions the caller attaches. All three setters look up views in the
 * layout that onCreate sets, so they work only after show() or create().
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pririren.jhsq.R

class UncleEndDialog : Dialog {
    constructor(context:Context):super(context)
    constructor(context:Context,themeResId:Int):super(context,themeResId)
    protected override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_uncle_end)
        window!!.decorView.setPadding(0,0,0,0)
        val lp=window!!.attributes
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT
        lp.height=ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes=lp

    }
    /**
     * id must be a drawable or mipmap resource id. It replaces whatever image the layout's head
     * view showed.
     */
    fun setIcon(id:Int){
        findViewById<ImageView>(R.id.head).setImageResource(id)
    }

    fun again(onClickListener:View.OnClickListener){
        findViewById<ImageView>(R.id.again).setOnClickListener(onClickListener)
    }
    /**
     * Each call replaces the punish view's previous listener, because a view holds only one click
     * listener.
     */
    fun selectPunish(onClickListener:View.OnClickListener){
        findViewById<ImageView>(R.id.punish).setOnClickListener(onClickListener)
    }


}
