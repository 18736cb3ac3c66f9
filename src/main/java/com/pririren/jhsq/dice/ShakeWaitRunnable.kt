package com.pririren.jhsq.dice

import android.widget.Toast

/**
 * Shown when a player who is not on turn presses shake. Must run on the UI thread.
 */
class ShakeWaitRunnable(private val listener: DiceActivityGzClickListener) : Runnable {
    override fun run() {
        Toast.makeText(listener.activity, "不能操作，请稍等", Toast.LENGTH_SHORT).show()
    }
}
