package com.pririren.jhsq.finger

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * Inner ring of three arcs around a finger's box; the other rings give their own count of arcs
 * ([sweep] degrees each), line width and size.
 */
open class OutCircleView(context: Context?, private val arcs: Int = 3, private val sweep: Float = 80f,
                         private val stroke: Float = 10f, private val size: Int = 220) : View(context) {
    var paint = Paint()
    var rect = RectF()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.WHITE
    }

    open fun setColor1(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(stroke, stroke, width - stroke, height - stroke)
        for (i in 0 until arcs) {
            canvas.drawArc(rect, i * 360f / arcs, sweep, false, paint)
        }
    }
}
