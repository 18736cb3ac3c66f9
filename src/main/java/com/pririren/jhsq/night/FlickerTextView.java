/*
 * Text view that starts an endlessly repeating fade of its text from invisible to fully opaque as
 * soon as it is built. setDelayTime changes the length of each fade and restarts the animation so
 * that the new length applies.
 */
package com.pririren.jhsq.night;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

public class FlickerTextView extends AppCompatTextView {

    /**
     * Length of one fade in milliseconds. It is read only when startAlphaAnimation builds a new
     * animation.
     */
    private int DELAY_TIME = 300;//持续时间


    public FlickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startAlphaAnimation();
    }

    public FlickerTextView(Context context) {
        this(context, null, 0);
        startAlphaAnimation();
    }

    public FlickerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        startAlphaAnimation();
    }

    /**
     * 给文字一个动画，让他闪烁
     * 透明度变化
     */
    public void startAlphaAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(DELAY_TIME);
        // Accelerating interpolation keeps the text faint for most of each cycle, then brightens
        // it quickly.
        animation.setInterpolator(new AccelerateInterpolator());//加速
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(-1);
        this.startAnimation(animation);
    }


    /**
     * 设置闪动的频率
     * @param delayTime
     */
    public void setDelayTime(int delayTime) {
        DELAY_TIME = delayTime;
        startAlphaAnimation();
    }
}
