/*
 * Scrolls one line of text, turned 90 degrees, up a surface on a background thread. The surface
 * callbacks drive the thread: surfaceCreated sets isRun and starts a new thread running run() if
 * none is alive, and surfaceDestroyed clears isRun so the loop ends. Each pass of run() calls
 * draw(), which locks the canvas, fills the background as drawColorType selects, draws the text
 * with a blur and a shadow, moves it by speed and wraps it back once it has left the screen. The
 * setters change fields that the drawing thread reads on its next frame.
 */
package com.pririren.jhsq.barrage;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MyScrollView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Rect bounds;
    Canvas mCanvas;
    private Thread mThread;
    private SurfaceHolder holder;
    private Paint mPaint;
    private int speed = 5;
    /**
     * Serves both as the y of the rotation pivot and as the y at which the text is drawn. With
     * speed 5 it goes from 1600 to 1595 on the next frame.
     */
    private int distance = 1600; // 距离顶部位置
    private int fontsize = 270; // 字体大小
    private int centerX = 0, centerY = 0;
    private String hint = "请输入你要的弹幕";
    private String hintColor = "#FFFFFF";
    private String backgroundColor = "#333333";
    private String lightColor = "#FFFF0000";
    private int widthPixels = 0 , heightPixels = 0;
    /**
     * Written by the surface callbacks and read by the drawing loop, so volatile lets the loop see
     * a stop.
     */
    private volatile boolean isRun = true;

    private int alpha = 255;
    private int r = 0;
    private int g = 0;
    private int b = 0;
    /**
     * -1 picks the backgroundColor string. 0 to 3 pick r, g and b, and 3 adds alpha.
     */
    private int drawColorType = -1;
    /**
     * Blur radius passed to the BlurMaskFilter on every frame.
     */
    private int lightLimits = 5;

    public MyScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context) {
    	  holder = getHolder();
        // Registering here makes the surface lifecycle start and stop the drawing thread. The
        // thread made below is only started in surfaceCreated.
        holder.addCallback(this);
        // The surface keeps alpha, so a background drawn with setAlpha lets the window show through.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        mThread = new Thread(this);
        //屏幕常亮
        setKeepScreenOn(true);
        setZOrderMediaOverlay(true);
        bounds = new Rect();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are 40% of the size plus left or top. For example, a width of 1000 at left 0 gives
        // 400. They are read before super.onMeasure, so they hold the size from the previous pass.
        centerX = (int) (getLeft() + getMeasuredWidth() / 2.5);
        centerY = (int) (getTop() + getMeasuredHeight() / 2.5);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reset because surfaceDestroyed cleared it, and otherwise a new thread would exit at
        // once.
        isRun = true;
        // A thread starts only once: a surface that comes back gets a new one, unless the last one still draws.
        if (!mThread.isAlive()) {
            mThread = new Thread(this);
            mThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isRun = false;
    }

    public void draw() {
        try {
        	mCanvas = holder.lockCanvas();
        	// -1 fills from the colour string. 0 to 3 fill from r, g and b, 3 with alpha as well. Any
        	// other value leaves the canvas unfilled.
        	if(drawColorType == -1) {
        		mCanvas.drawColor(Color.parseColor(backgroundColor));
        	} else {
        		if( drawColorType == 0) {
        			mCanvas.drawRGB(r,g,b);
        		} else if( drawColorType == 1) {
        			mCanvas.drawRGB(r,g,b);
        		} else if( drawColorType == 2) {
        			mCanvas.drawRGB(r,g,b);
        		} else if( drawColorType == 3) {
        			mCanvas.drawColor(Color.argb(alpha,r,g,b), PorterDuff.Mode.SRC);
        		}
        	}
          mPaint = new Paint();
          mPaint.setTextSize(fontsize);
          mPaint.setAntiAlias(true);
          mPaint.setColor(Color.parseColor(hintColor));
          // The text is measured with this font size, and the wrap check below uses the measured
          // width.
          mPaint.getTextBounds(hint, 0, hint.length(), bounds);
          mPaint.setMaskFilter(new BlurMaskFilter(lightLimits, BlurMaskFilter.Blur.SOLID));
          mPaint.setShadowLayer(1, 3, 3, Color.parseColor(lightColor));
          // Turning the canvas by 90 degrees about the draw point makes the text run down the
          // screen, so lowering distance moves it up.
          mCanvas.rotate(90, centerX, distance);
          
          mCanvas.drawText(hint, centerX, distance, mPaint);

          // 文字完全移出后从屏幕底部重新开始
          if (distance <= -bounds.width()) {
              // With text 600 wide, it wraps once distance reaches -600. On a 1920-pixel-high
              // screen it then restarts at 2120, just below the bottom.
              distance = this.getResources().getDisplayMetrics().heightPixels + 200;
          } else {
              distance -= speed;
          }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // lockCanvas can return null, and there is then nothing to post.
            if (null != mCanvas) {
                holder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    @Override
    public void run() {
        // No delay comes between frames, so speed counts pixels per frame, not per second.
        while (isRun) {
            synchronized (holder) {
            }
            draw();
            Log.d("--", "循环画");
        }
    }


    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHintColor(String color) {
        this.hintColor = color;
    }

    public void setHintSize(int fontSize) {
    	this.fontsize = fontSize;
    }
    public void setLightLimits(int lightLimits ) {
    	this.lightLimits = lightLimits;
    }

    public void setBackgroundColor(String color, int type) {
    	this.backgroundColor = color;
    	this.drawColorType = -1;
    }
    public void setLightColor(String color) {
    	this.lightColor = color;
    }
    public void setSpeed(int s) {
    	this.speed = s;
    }
    /**
     * Forcing type 3 draws with SRC, which replaces the pixels together with their alpha.
     */
    public void setAlpha(int alpha,int type){
    	this.drawColorType = 3;
    	this.alpha = alpha;
    }
    /**
     * The caller's type decides the fill, so passing 3 here keeps the alpha.
     */
    public void setR(int R,int type){
    	this.drawColorType = type;
    	this.r = R;
    }
    public void setG(int G,int type){
    	this.drawColorType = type;
    	this.g = G;
    }
    public void setB(int B,int type){
    	this.drawColorType = type;
    	this.b = B;
    }
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    	super.onWindowVisibilityChanged(View.VISIBLE);
    	Log.e("--change", "change");
    }
    public void restart()
    {
    	// Reuses the surfaceCreated path: it sets isRun again and starts a new thread only if the
    	// old one has ended.
    	surfaceCreated(holder);
    }

}
