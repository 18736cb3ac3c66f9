package com.pririren.jhsq.shisan

import android.util.Log

/**
 * Reply to a cut: the draw is done, so the player is told the turn passes to the next one.
 */
class ShiSanNextListener(val activity: ShiSanActivity) : (String) -> Unit {
    override fun invoke(msg: String) {
        Log.e("--", msg)
        activity.runOnUiThread(NextToastRunnable(this))
    }
}
