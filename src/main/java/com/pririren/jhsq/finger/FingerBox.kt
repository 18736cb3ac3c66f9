package com.pririren.jhsq.finger

import android.content.Context
import android.widget.RelativeLayout

/**
 * One finger's box: a fixed 300 by 300 pixel square whose children sit centred on each other.
 * pointId is the id of the touch pointer that placed it; fx and fy are the touch point.
 */
class FingerBox : RelativeLayout {
    var pointId = 0
    private var fx = 0
    private var fy = 0

    constructor(context: Context?) : super(context) {
    }

    fun setFX(x: Int) {
        fx = x
    }

    fun setFY(y: Int) {
        fy = y
    }

    fun setFPointId(id: Int) {
        pointId = id
    }

    // Fixed, so the caller can place the box before it has been measured.
    fun getFWidth(): Int {
        return 300
    }

    fun getFHeight(): Int {
        return 300
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(getFWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getFHeight(), MeasureSpec.EXACTLY)
        )
    }
}
