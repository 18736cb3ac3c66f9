package com.pririren.jhsq.finger

import android.content.Context

/**
 * Outer ring of twelve short, half-transparent dashes.
 */
class OutCircle2View(context: Context?) : OutCircleView(context, 12, 18f, 6f, 280) {
    override fun setColor1(color: Int) {
        super.setColor1(color)
        paint.alpha = 140
    }
}
