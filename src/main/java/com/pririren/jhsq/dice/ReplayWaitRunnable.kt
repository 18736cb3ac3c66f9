package com.pririren.jhsq.dice

import android.widget.Toast

/**
 * Shown when a player who is not on turn asks for a replay. Must run on the UI thread.
 */
class ReplayWaitRunnable(private val listener: DiceActivityGzClickListener) : Runnable {
    override fun run() {
        Toast.makeText(listener.activity, "不能操作，请稍等", Toast.LENGTH_SHORT).show()
    }
}
