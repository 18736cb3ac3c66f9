package com.pririren.jhsq.dice

import android.widget.Toast

class NextTurnToastRunnable2(
    private val handler: StartButtonHandler,
) : Runnable {
    /**
     * Shows the next-player toast. This must run on the UI thread.
     */
    override fun run() {
        Toast.makeText(handler.activity, "下一位", Toast.LENGTH_SHORT).show()
    }
}
