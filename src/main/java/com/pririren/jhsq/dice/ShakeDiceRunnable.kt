package com.pririren.jhsq.dice

import android.view.View
import android.widget.LinearLayout

import com.pririren.jhsq.R
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils

/**
 * Someone in the room shook the cup: every player sees and hears the shake; the faces stay
 * hidden until "openDice". Must run on the UI thread.
 */
class ShakeDiceRunnable(private val handler: SocketMessageHandler) : Runnable {
    override fun run() {
        val activity = handler.activity
        if (SettingUtils.music()) {
            MusiciPlayUtils().play(activity, R.raw.ysz)
        }
        activity.shakeAnimation()
        activity.isUp = false
        activity.findViewById<LinearLayout>(R.id.countbox).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.selectnum).visibility = View.GONE
    }
}
