package com.pririren.jhsq.zhuanpan;

/**
 * Called by LuckPan when a spin ends, with the selected item's text and its index from 0 to 11.
 */
public interface LuckPanAnimEndCallBack {
    void onAnimEnd(String data, Integer index);
}
