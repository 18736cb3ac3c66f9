package com.pririren.jhsq.shisan

import android.widget.Toast

/**
 * Shown in room mode when it is not this player's turn to draw. Must run on the UI thread.
 */
class DuorenRunnable(val listener: ShiSanClickListener) : Runnable {
    override fun run() {
        Toast.makeText(listener.activity, "不能操作，请稍等", Toast.LENGTH_SHORT).show()
    }
}
