package com.pririren.jhsq.dice

import android.widget.Toast

/**
 * The cup is already open: the player must wait for the next shake. Must run on the UI thread.
 */
class OpenDiceWaitRunnable(private val handler: SocketMessageHandler) : Runnable {
    override fun run() {
        Toast.makeText(handler.activity, "已开盅，请等待下一轮", Toast.LENGTH_SHORT).show()
    }
}
