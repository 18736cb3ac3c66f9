/*
 * Paints a translucent white disc with a solid white 12-pixel ring on top, both on the same
 * circle, at a fixed size.
 */
package com.pririren.jhsq.finger

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The white highlight that hops from box to box while a finger is being picked.
 */
class RandomView : View {
    var fillPaint = Paint()
    var ringPaint = Paint()

    constructor(context: Context?) : super(context) {
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        // Alpha 90 of 255 lets whatever lies beneath show through.
        fillPaint.color = Color.argb(90, 255, 255, 255)
        ringPaint.isAntiAlias = true
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = 12f
        ringPaint.color = Color.WHITE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 290 pixels fits inside a 300-pixel FingerBox with 5 pixels to spare on each side.
        setMeasuredDimension(290, 290)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the width less 6, which is half the ring's stroke, so the ring's
        // outer edge meets the view's edge: 145 - 6 + 6 = 145.
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - 6f, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - 6f, ringPaint)
    }
}
