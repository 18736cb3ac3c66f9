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
 * Inner ring of three arcs that turns clockwise, once every 2 s, while the box is on screen; the
 * other rings give their own count of arcs ([sweep] degrees each), line width, size and turn.
 */
open class OutCircleView(context: Context?, private val arcs: Int = 3, private val sweep: Float = 80f,
                         private val stroke: Float = 10f, private val size: Int = 220, turn: Long = 2000,
                         clockwise: Boolean = true) : View(context) {
    var paint = Paint()
    var rect = RectF()
    var animator: ObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", if (clockwise) 0f else 360f, if (clockwise) 360f else 0f)

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.WHITE
        animator.duration = turn
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
    }

    open fun setColor1(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(size, size)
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
        rect.set(stroke, stroke, width - stroke, height - stroke)
        for (i in 0 until arcs) {
            canvas.drawArc(rect, i * 360f / arcs, sweep, false, paint)
        }
    }
}
