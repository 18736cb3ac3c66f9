/*
 * Draws one line of text turned 90 degrees, with a blur mask and a red shadow by default, over a
 * background colour the caller chooses. Each setter changes the paint or a field and then calls
 * postInvalidate so onDraw repaints. The setters for text and size also refresh rect with
 * getTextBounds. rect drives both getTextWidth and the rotation pivot in onDraw, so it must be
 * refreshed after any change to text or size. The three constructors repeat the same paint setup.
 */
package com.pririren.jhsq.barrage

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View

class MarqueenView : View {


    var paint = Paint()
    var title: String = "请输入你想要的弹幕"
    /**
     * Used as the x and y of the text baseline and as the pivot y of the rotation.
     */
    private var mv_y = 930
    //文字的默认大小
    var textSize = 260.0f

    /**
     * The background channels, kept so each setter can rebuild the whole colour; setR, setG and
     * setB use only the three colour channels, and only setA uses cA.
     */
    var cR = 0
    var cG = 0
    var cB = 0
    var cA = 0
    //阴影部分的模糊范围
    var radius = 3.0f
    //阴影的颜色的默认值
    var shadowColor = "#FF0000"
    var rect = Rect()





    constructor(context: Context) : super(context) {
        paint.color = Color.WHITE
        paint.textSize = textSize
        paint.isAntiAlias = true
        // Fills rect with the pixel bounds of the default title at the default size, before any
        // setter runs.
        paint.getTextBounds(title, 0, title.length, rect)
        paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)//只要让过滤器的半径不为零即可生效。


        paint.setShadowLayer(0.6f, 1.9f, 1.9f, Color.parseColor(shadowColor)) //设置文字阴影效果
        Log.e("--", rect.height().toString() + " " + rect.width().toString())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.color = Color.WHITE
        paint.textSize = textSize
        paint.isAntiAlias = true
        paint.getTextBounds(title, 0, title.length, rect)

        paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)//只要让过滤器的半径不为零即可生效。
        paint.setShadowLayer(0.6f, 1.9f, 1.9f, Color.parseColor(shadowColor)) //设置文字阴影效果
        Log.e("--", rect.height().toString() + " " + rect.width().toString())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.color = Color.WHITE
        paint.textSize = textSize
        paint.isAntiAlias = true
        paint.getTextBounds(title, 0, title.length, rect)

        paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)//只要让过滤器的半径不为零即可生效。
        paint.setShadowLayer(0.6f, 1.9f, 1.9f, Color.parseColor(shadowColor))  //设置文字阴影效果
        Log.e("--", rect.height().toString() + " " + rect.width().toString())
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Pivot x is half the view width minus the text height divided by 2.5, minus 10; e.g.
        // width 1080 and text height 200 give 540 - 80 - 10 = 450, with pivot y at 930.
        canvas.rotate(
            90F,
            (width / 2).toFloat() - (rect.height().toDouble() / 2.5).toFloat() -10,
            mv_y.toFloat()
        )
        // Drawn in the rotated frame, so mv_y along x moves the text along the view's vertical
        // axis.
        canvas.drawText(title, mv_y.toFloat(), mv_y.toFloat(), paint)
    }

    //获取文字的宽度
    public fun getTextWidth(): Int {
        return rect.width()
    }

    public fun setText(text: String) {

        title = text
        // Bounds are taken again so getTextWidth and the pivot in onDraw follow the new text.
        paint.getTextBounds(title, 0, title.length, rect)
        postInvalidate()
    }

    //    设置文字大小
    public fun setTextSize(size: Int) {
        textSize = size.toFloat()
        paint.textSize = textSize
        // Bounds grow with the text size, so rect is measured again after the size change.
        paint.getTextBounds(title, 0, title.length, rect)
        postInvalidate()
    }

    //    设置背景颜色
    public fun setMQBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    //设置文字颜色
    public fun setTextColor(color: Int) {
        paint.color = color
        postInvalidate()
    }

    //设置阴影模糊范围
    public fun setMaskRadius(rs: Int) {
        radius = rs.toFloat()
        // The mask filter here uses SOLID, while the constructors use NORMAL.
        paint.setMaskFilter(BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID))
        postInvalidate()

    }


    ///设置阴影颜色
    public fun setMaskColor(color: String) {
        // Expects "#RRGGBB" and adds an opaque alpha, e.g. "#00FF00" becomes "#FF00FF00";
        // Color.parseColor throws on a string it cannot parse.
        val colorString = color.replace("#", "#FF")
        shadowColor = colorString
        paint.setShadowLayer(0.6f, 1.9f, 1.9f, Color.parseColor(shadowColor))
        postInvalidate()
    }

    public fun setR(r: Int) {
        cR = r
        // Color.rgb sets the alpha to 255, so a level set earlier by setA is lost until setA runs
        // again.
        setBackgroundColor(Color.rgb(cR, cG, cB))
        postInvalidate()
    }

    public fun setG(g: Int) {
        cG = g
        setBackgroundColor(Color.rgb(cR, cG, cB))
        postInvalidate()
    }

    public fun setB(b: Int) {
        cB = b
        setBackgroundColor(Color.rgb(cR, cG, cB))
        postInvalidate()
    }

    //设置透明度
    public fun setA(a: Int) {
        cA = a
        // For example, setA(128) with a background of 0,0,0 gives half-transparent black.
        setBackgroundColor(Color.argb(cA, cR, cG, cB))
        postInvalidate()
    }


}
