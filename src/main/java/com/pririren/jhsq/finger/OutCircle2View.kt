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
 * Outer ring of twelve short, half-transparent dashes that turns anticlockwise, once every 3 s.
 */
class OutCircle2View : View {
    var paint = Paint()
    var rect = RectF()
    var animator: ObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 360f, 0f)

    constructor(context: Context?) : super(context) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 6f
        paint.color = Color.WHITE
        animator.duration = 3000
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
    }

    fun setColor1(color: Int) {
        paint.color = color
        paint.alpha = 140
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(280, 280)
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
        rect.set(6f, 6f, width - 6f, height - 6f)
        for (i in 0 until 12) {
            canvas.drawArc(rect, i * 30f, 18f, false, paint)
        }
    }
}
