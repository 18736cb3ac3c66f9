/*
 * Draws a running count as two text fields around a colon and advances it on a java.util.Timer
 * thread. s holds the whole count and m a two-digit part from 00 to 59. start resumes from their
 * current values, stop cancels the task, reset sets both to zero, and stopTime converts them to
 * hundredths. The timer thread writes s and m and calls postInvalidate, so onDraw repaints on the
 * UI thread.
 */
package com.pririren.jhsq.intime

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import java.util.Timer
import java.util.TimerTask

class TimerView : View {
    var s: String = "0"
    var m: String ="00"
    lateinit var timer: Timer
    lateinit var  timerTask:TimerTask
    var mpaint =Paint()
    var spaint=Paint()
    var mRect: Rect = Rect()
    constructor(context: Context?) : super(context) {

    }

    /**
     * Paint colours, text sizes and the Timer are set here, in the constructor used for layout
     * inflation.
     */
    constructor(context: Context?,attrs: AttributeSet?):super(context,attrs) {
    spaint.setColor(Color.parseColor("#914D00"))
        spaint.setTextSize(120f)
        mpaint.setColor(Color.parseColor("#914D00"))
        mpaint.setTextSize(120f)
        timer= Timer()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Always measures 510 by 200 pixels, whatever the parent allows.
        setMeasuredDimension(510, 200)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        spaint.getTextBounds(s,0,s.length,mRect)
        // Text is placed relative to the centre. With width 510 the centre is 255, so s ends at x
        // 140, the colon starts at 195 and m starts at 275.
        canvas.drawText(s,(width / 2).toFloat()-5-mRect.width()-110,height/2f+mRect.height()/3,spaint)
        canvas.drawText(":",(width / 2).toFloat()-60,height/2f+mRect.height()/4,spaint)
        mpaint.getTextBounds(m,0,m.length,mRect)
        canvas.drawText(m,(width / 2).toFloat()+15+5,height/2f+mRect.height()/3,mpaint)

    }

    fun start() {
        // The counters are local copies seeded from the strings. A restart after stop therefore
        // continues from the shown value, while reset before start begins at 0:00.
        var ss=s.toInt()
        var mm=m.toInt()
            timerTask= object : TimerTask() {
                override fun run() {
                    mm++
                    if (mm>=60){
                        mm=0
                        ss++
                    }
                    // Pads to two digits: 7 becomes "07".
                    if (mm.toString().length==1){
                        m="0"+mm
                    } else {
                        m=mm.toString()
                    }
                    s=ss.toString()
                    postInvalidate()
                }
            }
        // Runs first at once, then every 9 ms, so m wraps past 59 after 60 ticks (about 0.54 s)
        // and s goes up by one.
        timer.schedule(timerTask,0,9)
    }



    fun stop() {

    timerTask.cancel()
    }
    val stopTime: Int get() {
        // Hundredths of a unit of s: m counts 00..59, so it is scaled to 100; s "1" and m "59" give 198.
        return s.toInt() * 100 + Math.round(m.toInt() * 100 / 60f)
    }

    fun reset() {
        s="0"
        m="00"
        postInvalidate()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The screen is gone: the timer's thread ends with it.
        if (::timer.isInitialized) timer.cancel()
    }

}
