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
     * Only inflates, so locked and lockvip keep the visibility set in the layout.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_uncle_view, this)
    }
    // Styled attributes of R.styleable.UncleView are read by index
    constructor(context: Context?,attrs: AttributeSet?) : super(context,attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_uncle_view, this)
        var type=context!!.obtainStyledAttributes(attrs,R.styleable.UncleView)
        // An absent resource attribute yields 0, which clears the image or background. An absent
        // string yields null, which shows empty text.
        findViewById<ImageView>(R.id.head).setImageResource(type.getResourceId(7,0))
        findViewById<TextView>(R.id.cbtn).setBackgroundResource(type.getResourceId(2,0))
        findViewById<TextView>(R.id.cbtn).text=type.getString(8)
        findViewById<ImageView>(R.id.lockimg).setImageResource(type.getResourceId(3,0))
        findViewById<TextView>(R.id.lockinfo).text=type.getString(6)
        // Both overlays are hidden when their flag is not set.
        if (type.getBoolean(1,false)){
            findViewById<RelativeLayout>(R.id.locked).visibility= View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.locked).visibility= View.GONE
        }
        if (type.getBoolean(0,false)){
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
     * Parses the button text as an Int. Text that is not numeric, including empty text, throws
     * NumberFormatException.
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
