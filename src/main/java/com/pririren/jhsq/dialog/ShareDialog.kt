/*
 * Shows a share sheet at the bottom of the screen with a cancel row that dismisses it. Two more
 * rows, for sharing to a friend or to the moments feed, get click handlers from the caller. Those
 * setters find rows in the layout that onCreate sets, so they must be called after show().
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.pririren.jhsq.R

class ShareDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Window attributes are reapplied in onStart, so each time the dialog becomes visible it is
     * bottom-aligned and sized to fill the screen's width and height.
     */
    override fun onStart() {
        super.onStart()
        val window = window //得到dialog的窗体
        val lp = window!!.attributes
        //设置下方位置
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.setAttributes(lp)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cancel row is bound here to dismiss. The two share rows stay without handlers until
        // the caller sets them.
        setContentView(R.layout.wx_share_dialog)

        findViewById<RelativeLayout>(R.id.rlcancle).setOnClickListener {
            dismiss()
        }

    }

    //分享至好友
    fun setWXShareFriendClick(onClickListener: View.OnClickListener){
        findViewById<RelativeLayout>(R.id.wxfriend).setOnClickListener(onClickListener)
    }

    //分享至朋友圈
    fun setWXShareCircleClick(onClickListener: View.OnClickListener){
        findViewById<RelativeLayout>(R.id.wxpyq).setOnClickListener(onClickListener)
    }
}
