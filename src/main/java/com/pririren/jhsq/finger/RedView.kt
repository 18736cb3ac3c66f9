/*
 * Paints a translucent red disc under a solid red 14-pixel ring, the two sharing one circle, at a
 * fixed size.
 */
package com.pririren.jhsq.finger

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The red mark of the picked finger: a red disc and ring.
 */
class RedView : View {
    var fillPaint = Paint()
    var ringPaint = Paint()

    constructor(context: Context?) : super(context) {
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        // Alpha 110 is a little more opaque than RandomView's 90.
        fillPaint.color = Color.argb(110, 255, 0, 0)
        ringPaint.isAntiAlias = true
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = 14f
        ringPaint.color = Color.RED
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 280 pixels, 10 less than RandomView, whatever the parent asks.
        setMeasuredDimension(280, 280)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is inset by 7, half the 14-pixel stroke, so the ring's outer edge lands on
        // the view's edge: 140 - 7 + 7 = 140.
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - 7f, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - 7f, ringPaint)
    }
}
