/*
 * Custom view that draws a wheel of item sectors and spins it by rotating the whole view.
 * onSizeChanged derives the disc radius, text size and whole-degree sector angle from the view
 * size and the item array. onDraw draws a background image, moves the origin to the centre, turns
 * the canvas a quarter turn back, rebuilds one path per sector and writes each item along its
 * path. startAnim picks a target index, animates the view's rotation past six full turns and
 * reports the item under the top to LuckPanAnimEndCallBack, while a released touch is hit-tested
 * against the paths from the last onDraw.
 */
package com.pririren.jhsq.zhuanpan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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

import com.pririren.jhsq.R;

import java.util.ArrayList;
import java.util.Random;

public class LuckPan extends View {
    /**
     * 绘制奖项的颜色画笔、绘制圆弧的画笔
     */
    private Paint mPaintItemStr, mPaintArc;
    /**
     * 整个盘块的范围
     */
    private RectF rectFPan;
    /**
     * Square at six sevenths of the radius; each sector path holds an arc on it next to the rim
     * arc.
     */
    private RectF rectFStr;
    /**
     * 中心x,y的点
     */
    private float mCenterCircleX, mCenterCircleY;
    /**
     * 半径
     */
    private float mRadius;
    /**
     * 每个item区域的角度
     */
    private float mItemAnge;
    /**
     * 每个圆弧的path的集合
     */
    private ArrayList<Path> mArcPaths;

    /**
     * 扇形起始的偏移角度
     */
    private float mOffsetAngle;
    /**
     * 每个奖项
     */
    private String mItemStrs[] = {"俯卧撑30个", "波比跳15个", "卷腹30个",
            "高抬腿30下", "深蹲30下", "开合跳30下",
            "爬楼十层", "长跑十米", "引体100个", "跳绳500个",
            "仰卧200", "蛙跳300"};
    /**
     * 重复旋转的次数
     */
    private int mRepeatCount = 6;
    /**
     * 中奖的数字
     */
    private int mLuckNum = 2;
    /**
     * 起始的角度
     */
    private float mStartAngle = 0;
    /**
     * 动画
     */
    private ObjectAnimator objectAnimator;
    /**
     * 点击对象
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Replaced in onSizeChanged by a ninth of the radius, before the first draw.
     */
    private float mTextSize=20;

    /**
     * 联网模式下指定的角度
     */
    private float LianWangAngle = 0;

    /**
     * When true, startAnim takes its target from the angle given to setLuckAngle instead of
     * picking a random index.
     */
    private boolean isLianWang = false;

    public LuckPanAnimEndCallBack getLuckPanAnimEndCallBack() {
        return luckPanAnimEndCallBack;
    }

    public void setLuckPanAnimEndCallBack(LuckPanAnimEndCallBack luckPanAnimEndCallBack) {
        this.luckPanAnimEndCallBack = luckPanAnimEndCallBack;
    }

    private LuckPanAnimEndCallBack luckPanAnimEndCallBack;


    public LuckPan(Context context) {
        this(context, null);
    }

    public LuckPan(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckPan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintArc.setStyle(Paint.Style.FILL);
        mPaintItemStr = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintItemStr.setColor(Color.parseColor("#FFFFFF"));
        mPaintItemStr.setStrokeWidth(3);
        mPaintItemStr.setTextAlign(Paint.Align.CENTER);
        mArcPaths = new ArrayList<>();
        mCenterCircleX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        //获取其圆心的y坐标
        mCenterCircleY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
    }

    //外层提供item name
    public void setItems(String items[]) {
        mItemStrs = items;
        this.mOffsetAngle = 0;
        this.mStartAngle = 0;
        // Integer degrees per sector, as onSizeChanged gives them. For 12 items, 30 / 2 = 15, so
        // sector 0 straddles the top. An empty array throws ArithmeticException.
        mItemAnge = 360 / items.length;
        mOffsetAngle = mItemAnge / 2;
        invalidate();
    }

    /**
     * 设置中奖的序号
     *
     * @param n
     */
    public void setLuckNumber(int n) {
        mLuckNum = n;
    }

    /****
     * 计算圆盘范围
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Halves with integer division first, then takes 85% so the wheel leaves a margin: a 1001
        // x 1200 view gives 500 * 0.85 = 425.
        mRadius = Math.min(w, h) / 2 * 0.85f;
        rectFPan = new RectF(-mRadius, -mRadius, mRadius, mRadius);
        rectFStr = new RectF(-mRadius / 7 * 6, -mRadius / 7 * 6, mRadius / 7 * 6, mRadius / 7 * 6);
        mItemAnge = 360 / mItemStrs.length;

        mTextSize = mRadius / 9;
        mPaintItemStr.setTextSize(mTextSize);
        mOffsetAngle = 0;
        mStartAngle = 0;
        // Each resize resets the wheel so that sector 0 is centred on the top again: with 12 items
        // that is half of 30, a 15-degree back-offset.
        mOffsetAngle = mItemAnge / 2;
    }


    //动效
    public void startAnim() {
       Random random = new Random();
        if (isLianWang) {
            // Uses fixed 30-degree sectors, the size for 12 items; the cast truncates, so an angle
            // of 95 gives index 3.
            mLuckNum = (int) (LianWangAngle / 30);
        }else {
            mLuckNum = random.nextInt(mItemStrs.length);
        }

        // Cancelling a running spin first keeps two animators from writing the same rotation.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        Log.e("--origin duoren====" + isLianWang, (mStartAngle + " " + mLuckNum + " "));
        float curAngle = mItemAnge * mLuckNum;

        // Animates View.setRotation, which turns the drawn wheel and its background about the
        // view's pivot. mStartAngle stays 0 here, so each spin starts from the unrotated wheel:
        // index 3 with 30-degree sectors ends at 90 + 360 * 6 = 2250 degrees, a net quarter turn
        // clockwise.
        objectAnimator = ObjectAnimator.ofFloat(this, "rotation", mStartAngle, curAngle + 360 * mRepeatCount);
        objectAnimator.setDuration(4000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (luckPanAnimEndCallBack != null) {
                    // Turning clockwise by mLuckNum sectors brings sector (n - mLuckNum % n) % n
                    // under the top, n being the item count. For 12 items, 3 gives 9 and 0 gives 0.
                    int n = mItemStrs.length;
                    luckPanAnimEndCallBack.onAnimEnd(mItemStrs[(n - mLuckNum % n) % n], (n - mLuckNum % n) % n);
                }
            }
        });
        objectAnimator.start();

        Log.e("--after duoren====" + isLianWang, (mStartAngle + " " + mLuckNum + " " + privousV + " " + curAngle));
        privousV = curAngle;
    }

    /**
     * 记录上一次的v
     */
    private float privousV = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is decoded on every draw and stretched into a square as wide as the view,
        // placed at its top-left corner.
        Bitmap bmpback = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_lunpan);
        Paint bgPaint = new Paint();
        Rect dTest = new Rect(0, 0, getWidth(), getWidth());
        canvas.drawBitmap(bmpback, null, dTest, bgPaint);
        //0，0
        canvas.translate(getWidth() / 2, getHeight() / 2);

        //画圆弧
        canvas.rotate(-90f);
        drawPanItem(canvas);
        //画文字
        drawText(canvas);
    }

    /***
     * 画文字
     * @param canvas
     */

    private void drawText(Canvas canvas) {
        for (int i = 0; i < mItemStrs.length; i++) {
            String str = mItemStrs[i];
            Path path = mArcPaths.get(i);

            for (int j = 0; j < str.length(); j++) {
                String name = String.valueOf(str.charAt(j));
                // Each later character sits 42 px further off the path, so a name stacks as a
                // column instead of running along the arc.
                canvas.drawTextOnPath(name, path, 0, 14 * 3 * j, mPaintItemStr);
            }
        }
    }

    /***
     * 绘制圆弧
     */
    private void drawPanItem(Canvas canvas) {
        //每个选项的角度
        float startAngle = -mOffsetAngle;
        mArcPaths.clear();
        // Builds 12 paths whatever the item count; drawText looks up one path per item, so the
        // item array must not hold more than 12 entries.
        for (int i = 0; i <= 11; i++) {
            Path path = new Path();
            mArcPaths.add(path);
        }
        //连续画扇形

        for (int i = 0; i <= mArcPaths.size() - 1; i++) {
            // Each path holds two arcs over the same angles, one on the text circle and one on the
            // rim. It stays in mArcPaths for drawText and for touch hit-testing.
            mArcPaths.get(i).lineTo(0, 0);
            //闭合
            mArcPaths.get(i).close();
            mArcPaths.get(i).addArc(rectFStr, startAngle, mItemAnge);
            mArcPaths.get(i).addArc(rectFPan, startAngle, mItemAnge);
            // Odd indexes get the dark fill and even ones the red, alternating around the 12
            // sectors.
            if (i % 2 == 1) {
                mPaintArc.setColor(Color.parseColor("#171412"));
            } else {
                mPaintArc.setColor(Color.parseColor("#A41F24"));
            }
            canvas.drawPath(mArcPaths.get(i), mPaintArc);
            startAngle += mItemAnge;
        }
        for (int i = 1; i <= mItemStrs.length; i++) {
            if (i % 2 == 1) {
                mPaintArc.setColor(Color.parseColor("#171412"));
            } else {
                mPaintArc.setColor(Color.parseColor("#A41F24"));
            }
        }
    }


    /**
     * The values are only stored here; startAnim reads both at its next call. postInvalidate may
     * be called off the UI thread.
     */
    public void setLuckAngle(int LianWangAngle, boolean isLianWang) {
        this.LianWangAngle = LianWangAngle;
        this.isLianWang = isLianWang;
        postInvalidate();
    }

    /**
     * 判断点是否在圆弧的path里面
     *
     * @param x
     * @param y
     * @param path
     * @return
     */
    private boolean pointIsInPath(float x, float y, Path path) {
        // The region is clipped to the path's bounds; both it and contains work in whole pixels,
        // so the fractional parts of x and y are dropped.
        RectF r = new RectF();
        path.computeBounds(r, true);
        Region region = new Region();
        region.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        return region.contains((int) x, (int) y);
    }

    private int getPointPart(float x, float y) {
        Log.e("--", mArcPaths.size() + "");
        int number = -1;
        for (int i = 0; i <= mArcPaths.size() - 1; i++) {
            boolean isin = pointIsInPath(x, y, mArcPaths.get(i));
            // Touch coordinates lack the quarter turn back that onDraw gave the paths, so a hit on
            // path i is the sector drawn 90 / 30 = 3 places later, wrapped at 12: path 10 gives
            // 13, then 1.
            if (isin) {
                //从真实点击的位置开始向右漂移三位
                number = i + 3;
                if (number >= 12) {
                    number = number % 12;
                }
                Log.e("--", number + " " + isin + " " + mItemStrs[number]);
                return number;
            }
        }
        return -1;
    }

    private static final String TAG = "--";

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // This stops a scrolling parent from taking the gesture before ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 请求父控件不拦截touch事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch to coordinates relative to the centre of the padded area, so it
            // can be compared with the centre-origin sector paths.
            float x = event.getX() - (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
            //获取点击点的y坐标
            float y = event.getY() - (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
            if (onItemClickListener != null) {
                // The listener gets -1 when the release lands outside every sector.
                onItemClickListener.itemclick(getPointPart(x, y));
            }
            Log.e(TAG, x + "-----" + y);

        }

        // Consuming every event, including ACTION_DOWN, is what lets the view receive ACTION_UP.
        return true;
    }

    /***
     * @param onItemClickListener
     */
    public void setLunPanItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void itemclick(int pos);
    }
}
