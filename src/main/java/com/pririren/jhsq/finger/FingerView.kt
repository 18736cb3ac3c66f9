/*
 * Draws one anti-aliased filled circle, white until setColor1 sets the box's colour and redraws
 * it.
 */
package com.pririren.jhsq.finger

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The filled dot under a finger, in the box's colour.
 */
class FingerView : View {
    var paint = Paint()

    constructor(context: Context?) : super(context) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
    }

    fun setColor1(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view is always 150 by 150 pixels, whatever the parent asks, so the circle's radius
        // of 70 leaves a 5-pixel margin on each side (75 - 70).
        setMeasuredDimension(150, 150)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, 70f, paint)
    }
}
