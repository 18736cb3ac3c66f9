/*
 * Draws a wheel of twelve coloured pie slices with titles, frame after frame, on a SurfaceView.
 * onMeasure makes the view square and sizes the drawing square, and surfaceCreated prepares the
 * paints and bounds and starts the drawing thread. Each frame clears the surface, draws the slices
 * from mStartAngle, then advances mStartAngle by mSpeed, lowering mSpeed by 1 per frame once
 * isShouldEnd is set. Both stop and surfaceDestroyed end the loop by clearing isRunning.
 */
package com.pririren.jhsq.zhuanpan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pririren.jhsq.R;

/**
 * SurfaceView wheel drawn continuously on its own thread, which runs from surfaceCreated until
 * isRunning is cleared; surfaceDestroyed waits for it to end.
 */
public class LuckyPan extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;       //用于与surface进行通信的句柄
    private Thread t;
    /**
     * Volatile so the drawing thread sees the UI thread clearing it.
     */
    private volatile boolean isRunning;      //线程的死亡/生存标志
    private Canvas mConvas;         //画布
    private Paint mArcPaint;        //扇形画笔
    private Paint mTextPaint;       //文字画笔
    private int mPadding;           //padding
    private int mRadius;            //圆的半径
    private int mCenter;            //圆心
    private Paint bgpaint;

    //文字列表
    private String[] titles = new String[]{"单反相机", "ipad", "恭喜发财", "iphone", "金毛一直", "洗衣机一台","单反相机", "ipad", "恭喜发财", "iphone", "金毛一直", "洗衣机一台"};
    //每个扇形的背景色
    private String[] colors = new String[]{"#A41F24", "#171412", "#A41F24", "#171412", "#A41F24", "#171412", "#A41F24", "#171412", "#A41F24", "#171412", "#A41F24", "#171412"};
    //奖品数量
    private int mItemCount = 12;
    private RectF mRange = new RectF();
    /**
     * Degrees added to mStartAngle each frame; it never drops below 0.
     */
    private double mSpeed;
    // 是否开始减速停止
    private boolean isShouldEnd;
    private volatile float mStartAngle = 0;

    private Bitmap mBgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_1);
    private float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());

    public LuckyPan(Context context) {
        super(context);
        init();
    }

    public LuckyPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Makes the view square on its larger measured side: 600 x 800 becomes 800 x 800.
        int width = Math.max(getMeasuredWidth(), getMeasuredHeight());

        mPadding = getPaddingLeft();
        // Width less horizontal padding, which mRange uses as the side of the drawing square: 800
        // with 20 px on each side gives 760.
        mRadius = width - getPaddingLeft() - getPaddingRight();
        mCenter = width / 2;

        setMeasuredDimension(width, width);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        bgpaint = new Paint();
        bgpaint.setAntiAlias(true);
        bgpaint.setDither(true);

        //初始化绘制扇形的画笔
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setDither(true);

        //初始化绘制文字的画笔
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(37);

        //初始化绘制的矩形
        mRange = new RectF(getPaddingLeft(), getPaddingLeft(), mRadius + getPaddingLeft(), mRadius + getPaddingLeft());


        // The flag is set before the thread starts so that its first loop test passes.
        isRunning = true;
        t = new Thread(this);
        t.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isRunning = false;
        // The drawing thread finishes its frame before the surface is released.
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (holder != null) {
            holder.getSurface().release();
        }
    }

    @Override
    public void run() {
        // Frames are drawn back to back with no pause between them.
        while (isRunning) {
            draw();
        }
    }

    // 绘制界面
    private void draw() {
        try {
            // 获得canvas
            mConvas = holder.lockCanvas();
            // lockCanvas gives null while the surface cannot be drawn; the frame is then skipped
            // and finally posts nothing.
            if (mConvas == null) {
                return;
            }
            // 绘制显示背景
            drawBg();

            float tmpAngle = mStartAngle;
            //扇形经过的角度
            float sweepAngle = 360 / mItemCount;
            for (int i = 0; i < mItemCount; i++) {
                //绘制扇形
                mArcPaint.setColor(Color.parseColor(colors[i]));
                mConvas.drawArc(mRange, tmpAngle, sweepAngle, true, mArcPaint);
                //绘制文字
                drawText(tmpAngle, sweepAngle, titles[i], i + 1);

                //更换扇形开始绘制的角度
                tmpAngle += sweepAngle;
            }

            //按当前速度推进起始角度
            mStartAngle += mSpeed;

            // 需要停止时逐步减速
            if (isShouldEnd) {
                // Speed is added before it drops, so from 10 the wheel turns 10 + 9 + ... + 1 = 55
                // more degrees and then stays put.
                mSpeed -= 1;
            }
            if (mSpeed <= 0) {
                mSpeed = 0;
            }

        } catch (Exception e) {
        } finally {
            // Any exception in the frame is swallowed, and a locked canvas is still posted so the
            // surface is not left locked.
            if (mConvas != null) {

                holder.unlockCanvasAndPost(mConvas);
            }
        }
    }

    /**
     * 绘制背景
     */

    private void drawBg() {
        // CLEAR wipes the previous frame to transparent before the slices are drawn again.
        mConvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /***
     * 文字的绘制
     * @param start 开始的角度
     * @param sweep   每个扇形的角度
     * @param text   绘制的文字
     * @param itemIndex
     */
    private void drawText(float start, float sweep, String text, int itemIndex) {
        // The text starts half a slice's arc in, less a sixth of its width: with mRadius 760, 760
        // * pi / 12 / 2 is about 99.5, and a title 148 px wide gives 99.5 - 24.7, about 74 after
        // the cast. vOffset starts at 760 / 2 / 12 = 31.
        Path path = new Path();
        //将扇形的弧加入到path中
        path.addArc(mRange, start, sweep);
        //文字宽度的六分之一
         float textWidth = mTextPaint.measureText(text) / 6;
        //文字的水平偏移
        //使文字显示在弧长的中央
        //圆周长 = 2* mRadius*pi
        float hOffset = (int)(mRadius*Math.PI/mItemCount/2 - textWidth);
        //文字的垂直偏移
        int vOffset = mRadius /2 /12;
        String[] words = text.split("");
        Paint paint = new Paint();
        for (int i = 0 ; i < words.length; i++){
            String word = words[i];
            if (i!=0){
                // Each later piece moves further off the arc by mRange.bottom / piece count / 5.
                // With a bottom of 780 and 4 pieces that step is 39, giving offsets of 36, 70, 109
                // and 148.
                vOffset = (int) (vOffset + mRange.bottom / words.length / 5);
               mConvas.drawTextOnPath(word,path, hOffset,vOffset,mTextPaint);
            }else {
                mConvas.drawTextOnPath(word,path, hOffset,vOffset + 5 , mTextPaint);

            }

        }

    }

    /**
     * 点击停止时的调用
     */
    public void stop() {
        // The loop ends after its current frame; with t cleared, a later surfaceDestroyed has no
        // thread to wait for.
        isRunning = false;
        t = null;
    }
}
