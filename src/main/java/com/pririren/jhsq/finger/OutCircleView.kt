package com.pririren.jhsq.finger

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Inner ring of three arcs that turns clockwise, once every 2 s, while the box is on screen.
 */
class OutCircleView : View {
    var paint = Paint()
    var rect = RectF()
    var animator: ObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)

    constructor(context: Context?) : super(context) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f
        paint.color = Color.WHITE
        animator.duration = 2000
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
    }

    fun setColor1(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(220, 220)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(10f, 10f, width - 10f, height - 10f)
        for (i in 0 until 3) {
            canvas.drawArc(rect, i * 120f, 80f, false, paint)
        }
    }
}
