package com.pririren.jhsq.dice

import android.util.Log

/**
 * Reply to the replay gameStart request. Only logged: the new round reaches every player through
 * the "startgame" socket message.
 */
object GzRequestCallback : (String) -> Unit {
    override fun invoke(result: String) {
        Log.e("--再来一次", result)
    }
}
