/*
 * Makes an activity's window translucent behind the status and navigation bars, so its content can
 * extend under both system bars.
 */
package com.pririren.jhsq.utils

import android.app.Activity
import android.view.WindowManager

class FullSceenUtil {

    companion object {

        /**
         * 全屏显示（透明状态栏和导航栏）
         *
         * @param activity 当前的Activity
         */
        fun fullScreen(activity: Activity) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        }

    }

}
