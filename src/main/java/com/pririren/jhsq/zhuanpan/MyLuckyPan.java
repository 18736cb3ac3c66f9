/*
 * Draws a twelve-sector wheel on a fixed 850 by 850 view, spins it with a random rotation
 * animation, and maps a touch back to the sector under the finger so that sector's label can be
 * replaced. start() animates from the saved rest angle startjs to a new random target and keeps
 * the new rest angle modulo 360. onTouchEvent uses startjs together with the fixed -120 degree
 * turn in onDraw to undo both rotations before picking a sector. The picked index is stored in
 * edtiIndex, which editTitle reads, so a touch or updateEditIndex must come before editTitle.
 */
package com.pririren.jhsq.zhuanpan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.pririren.jhsq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyLuckyPan extends View implements View.OnClickListener {
    private String mStr = "开始";
    private int mWidth;
    private Paint mPaint;
    private Region region;
    private Context mContext;
    /**
     * Index of the sector last touched, -1 until a touch or updateEditIndex sets it; editTitle
     * writes into contents at this index.
     */
    private int edtiIndex = -1;
    /**
     * Labels for the twelve 30-degree sectors; index i is the slice drawn from i*30 degrees on the
     * rotated canvas, and setTitles only overwrites entries.
     */
    private String[] contents = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",};
    /**
     * onDraw draws one 30-degree slice per entry, so twelve entries fill the full circle.
     */
    public int[] colors = new int[]{Color.parseColor("#A41F24"), Color.parseColor("#171412"),
            Color.parseColor("#A41F24"), Color.parseColor("#171412"),
            Color.parseColor("#A41F24"), Color.parseColor("#171412"),
            Color.parseColor("#A41F24"), Color.parseColor("#171412"),
            Color.parseColor("#A41F24"), Color.parseColor("#171412"),
            Color.parseColor("#A41F24"), Color.parseColor("#171412")};

    /**
     * Rest angle of the wheel after the last spin, kept in 0 to 359 by start(); it is the next
     * animation's starting angle and the offset onTouchEvent subtracts.
     */
    private float startjs = 0;
    private float endDgress = 0;

    //通过List 来搜集 Region;
    private List<Region> regions = new ArrayList<Region>();
    //背景图的 bitmap
    private Bitmap bitmap = BitmapFactory.decodeResource
            (getResources(), R.mipmap.bg_lunpan);
    /**
     * When true, start() uses lastS plus one full turn instead of a random extra turn.
     */
    private boolean issingle = false;
    private int last = 0;
    private int lastS = 0;

    public MyLuckyPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mContext = context;
        this.setOnClickListener(this);


    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Rotates about the wheel's centre, and affects the background, sectors and labels drawn
        // below: sector i is drawn from i*30 - 120 degrees on.
        canvas.rotate(-120, getWidth() / 2, getWidth() / 2);//我这里实现的功能是：设置扇形文字，按照12个区域，每个区域转过30 度

        mPaint.setColor(Color.YELLOW);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3);

        // The width is used for both sides because onMeasure always makes the view square.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getWidth()), mPaint);

        //饼块的矩形区域
        RectF mRange = new RectF(getWidth() / 12, getWidth() / 12, getWidth() - getWidth() / 12, getWidth() - getWidth() / 12);

        // Sectors sit in a rectangle inset by one twelfth of the width on each side; at 850 that
        // is 70 px (integer division), so the background shows around them.
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            mPaint.setColor(colors[i]);
            // drawArc sweeps clockwise from i*30, so after the -120 rotation sector 0 spans 240 to
            // 270 degrees on screen and ends at the top of the wheel before any spin.
            canvas.drawArc(mRange, i * 30f, 30f, true, mPaint);
        }

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(24.0f);
        for (int i = 0; i < contents.length; i++) {
            Path path = new Path();
            path.addArc(mRange, i * 30f, 30f);
            // Each character is drawn on its own so the label can be stacked rather than run along
            // the arc.
            String[] mcontents = contents[i].split("");
            for (int j = 0; j < mcontents.length; j++) {
                // Every character starts 30 px along the arc, and each one sits 26 px further from
                // the arc than the one before, starting at 50.
                canvas.drawTextOnPath(mcontents[j], path, 30f, (j * 26) + 50, mPaint);
            }
        }

        mPaint.setColor(Color.RED);
        //画笔的颜色
        mPaint.setColor(Color.BLUE);
        //画笔的字体大小
        mPaint.setTextSize(24.0f);
    }

    /*
     * 这里重写onMeasure，固定测量为 850x850
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Math.max(getMeasuredWidth(), getMeasuredHeight());
        mWidth = getMeasuredWidth();
        // Ignores both measure specs and always reports 850 by 850; mWidth keeps the width
        // measured before this call.
        setMeasuredDimension(850, 850);
    }

    public void start() {

        Random rand = new Random();
        // Random part of the spin, 0 to 2799 degrees, added to last to form the target.
        int thisOne = rand.nextInt(2800);
        if (!issingle) {
            // 360 to 719 degrees, so every random spin includes at least one extra full turn.
            last = rand.nextInt(360) + 360;
        } else {
            last = lastS + (360);
        }

        Log.e("--", startjs + " " + thisOne + " " + last);

        //RotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY)
        //startjs 表示每次设置的开始角度
        RotateAnimation rotateAnimation = new RotateAnimation(startjs,
                thisOne + last,
                getWidth() / 2, getWidth() / 2);
        //3000表示Rotate时间3000ms即3s
        rotateAnimation.setDuration(3000);
        //fillAfter true表示 在View的animation 播放完毕后，继续留存播放结束的位置
        rotateAnimation.setFillAfter(true);
        // The target is absolute: for example thisOne 1000 and last 400 spin to 1400, then startjs
        // becomes 1400 % 360 = 320, the same pose that fillAfter holds, so the next spin starts
        // from 320 without a jump.
        this.startAnimation(rotateAnimation);
        //设置开始的度数为，当前结束度数 同时按照360 求余
        startjs = (thisOne + last) % 360;
        endDgress = startjs + thisOne;
        Log.e("--", startjs + " " + thisOne + " " + last);
    }

    /**
     * 按下时根据触屏点的角度判断落在12个区域中的哪一个，并记录其索引
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // calcAngle takes view coordinates and measures from the wheel's centre itself.
            float x = event.getX();
            float y = event.getY();
            // The touch angle on the wheel as drawn: less the last spin's turn, plus the 120
            // degrees onDraw turns back, brought into 0 to 360.
            float angle = (calcAngle(x, y) - startjs + 120 + 360) % 360;
            Log.e("--", "" + angle);
            // Worked example: a touch at 45 degrees below-right of centre with startjs 0 gives (45
            // + 120 + 360) % 360 = 165, which is in 150 to 180, sector 5. An angle exactly on a
            // multiple of 30 matches no branch and leaves edtiIndex as it was.
            if (angle > 0
                    && (angle < 30)) {
                //这里是索引从0开始，0表示第一个区域
                Log.e("--", contents[0]);
                edtiIndex = 0;

            } else if (angle > 30
                    && angle < 60) {
                Log.e("--", contents[1]);
                edtiIndex = 1;
            } else if (angle > 60
                    && angle < 90) {
                Log.e("--", contents[2]);
                edtiIndex = 2;
            } else if (angle > 90
                    && angle < 120) {
                Log.e("--", contents[3]);
                edtiIndex = 3;
            } else if (angle > 120
                    && angle < 150) {
                Log.e("--", contents[4]);
                edtiIndex = 4;
            } else if (angle > 150
                    && angle < 180) {
                Log.e("--", contents[5]);
                edtiIndex = 5;
            } else if (angle > 180
                    && angle < 210) {
                Log.e("--", contents[6]);
                edtiIndex = 6;
            } else if (angle > 210
                    && angle < 240) {
                Log.e("--", contents[7]);
                edtiIndex = 7;
            } else if (angle > 240
                    && angle < 270) {
                Log.e("--", contents[8]);
                edtiIndex = 8;
            } else if (angle > 270
                    && angle < 300) {
                Log.e("--", contents[9]);
                edtiIndex = 9;
            } else if (angle > 300
                    && angle < 330) {
                Log.e("--", contents[10]);
                edtiIndex = 10;
            } else if (angle > 330
                    && angle < 360) {
                Log.e("--", contents[11]);
                edtiIndex = 11;
            }
        }
        // Consumes every event, so the rest of the gesture is delivered here; super is not called.
        return true;
    }

    /*
     * 以转盘中心为原点建立直角坐标系，通过斜率和象限计算触屏点的角度（度）
     */
    public float calcAngle(float xi, float yi) {
        // Offsets from the centre use the width for both axes, relying on the square size.
        float xD = xi - getWidth() / 2;
        float yD = yi - getWidth() / 2;
        double hudu = 0;
        // Screen y grows downward, so angles grow clockwise as drawArc sweeps: (xD 10, yD 10)
        // gives atan(1) = 45 degrees and (xD -10, yD -10) gives 180 + 45 = 225.
        if (xD != 0) {
            float k = Math.abs(yD / xD);
            if (xD > 0) {
                hudu = yD >= 0 ? Math.atan(k) : (2 * Math.PI - Math
                        .atan(k));
            } else {
                hudu = yD >= 0 ? (Math.PI - Math.atan(k)) : (Math.PI +

                        Math.atan(k));
            }
        } else {
            // Directly below the centre gives 90; directly above, or the centre itself, gives -90,
            // the only negative result, which the added 360 in onTouchEvent turns positive.
            hudu = yD > 0 ? Math.PI / 2 : -Math.PI / 2;
        }
        return (float) (hudu * 180 / Math.PI);
    }

    @Override
    public void onClick(View view) {
    }

    public void editTitle(String newTitle) {
        // Throws if edtiIndex is still -1; invalidate must run on the UI thread, unlike the
        // postInvalidate calls in the setters below.
        contents[edtiIndex] = newTitle;
        invalidate();
    }

    public boolean isShowEdit() {
        return true;
    }

    public float StartJS() {
        return startjs;
    }

    public void updateEditIndex(int edtiIndex) {
        this.edtiIndex = edtiIndex;
    }

    public void setTitles(String[] data) {
        // Copies from index 0 on; a shorter array leaves the remaining labels unchanged, and a
        // longer one throws once i reaches 12.
        for (int i = 0; i < data.length; i++) {
            contents[i] = data[i];
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setType(boolean isSingle) {
        issingle = isSingle;
        postInvalidate();
    }

    public void setLast(int last) {
        // Only read by start() when single mode is on, where the extra turn becomes this value
        // plus 360.
        this.lastS = last;
        postInvalidate();
    }


}
