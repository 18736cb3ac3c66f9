/*
 * Full-screen dialog with a number field and a close image. The caller wires the close image
 * through close and reads the typed count with getNum. Both look up views from the layout set in
 * onCreate, so they only work once the dialog has been shown.
 */
package com.pririren.jhsq.dice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView

import com.pririren.jhsq.R

class DiceNumDialog: Dialog {

    constructor(mContext  : Context):super(mContext )

    constructor(context: Context, themeResId : Int): super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dice_num_dialog)
        val window = window!!
        // Removing the decor padding lets the match-parent size below really fill the screen.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    //自定义退出事件
    fun close(onClickListener: View.OnClickListener){
        findViewById<ImageView>(R.id.close).setOnClickListener(onClickListener)
    }

    fun getNum(): Int{
        // An empty field gives 0; text that is not an integer makes toInt throw.
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.editnum).text.toString())) 0 else findViewById<EditText>(R.id.editnum).text.toString().toInt()
    }

}
