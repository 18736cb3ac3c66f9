/*
 * Wraps layout_uncle_view as a reusable RelativeLayout with a head image, a bottom text button and
 * two overlays, locked and lockvip. When the view is built from XML, styled attributes fill the
 * images and texts and set the visibility of both overlays. Afterwards the setters change the lock
 * info and lock image, attach click listeners and toggle the locked overlay. getType reads the
 * button's text back as a number, so that text also serves as the view's type.
 */
package com.pririren.jhsq.uncle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R

class UncleView : RelativeLayout {
    /**
     * When the view is built from code, no attributes are read, so the inflated layout keeps its
     * own defaults.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_uncle_view, this)
    }
    constructor(context: Context?,attrs: AttributeSet?) : super(context,attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_uncle_view, this)
        var type=context!!.obtainStyledAttributes(attrs,R.styleable.UncleView)
        // A missing resource attribute yields 0, which is passed on as the image or background
        // resource.
        findViewById<ImageView>(R.id.head).setImageResource(type.getResourceId(R.styleable.UncleView_uv_h_head,0))
        findViewById<TextView>(R.id.cbtn).setBackgroundResource(type.getResourceId(R.styleable.UncleView_uv_c_btn_bg,0))
        findViewById<TextView>(R.id.cbtn).text=type.getString(R.styleable.UncleView_uv_i_type)
        findViewById<ImageView>(R.id.lockimg).setImageResource(type.getResourceId(R.styleable.UncleView_uv_d_lock_img,0))
        findViewById<TextView>(R.id.lockinfo).text=type.getString(R.styleable.UncleView_uv_g_lock_info)
        // Both overlays default to gone when their flags are absent.
        if (type.getBoolean(R.styleable.UncleView_uv_b_locked,false)){
            findViewById<RelativeLayout>(R.id.locked).visibility= View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.locked).visibility= View.GONE
        }
        if (type.getBoolean(R.styleable.UncleView_uv_a_lock_vip,false)){
            findViewById<RelativeLayout>(R.id.lockvip).visibility= View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.lockvip).visibility= View.GONE
        }
    }
    fun setLockedInfo(info:String){
        findViewById<TextView>(R.id.lockinfo).text=info
    }
    fun setLockedImg(image:Int){
        findViewById<ImageView>(R.id.lockimg).setImageResource(image)
    }
    fun setBottomClick(onClickListener:View.OnClickListener){
        findViewById<TextView>(R.id.cbtn).setOnClickListener(onClickListener)
    }
    fun setLockVipClick(onClickListener:View.OnClickListener){
        findViewById<RelativeLayout>(R.id.lockvip).setOnClickListener (onClickListener)
    }
    /**
     * The button text must be a plain integer such as "3", because any other text makes toInt
     * throw NumberFormatException.
     */
    fun getType():Int{return findViewById<TextView>(R.id.cbtn).text.toString().toInt()}
    fun showLocked(lock:Boolean){
        if(lock){
            findViewById<RelativeLayout>(R.id.locked).visibility= View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.locked).visibility= View.GONE
        }
    }
}
