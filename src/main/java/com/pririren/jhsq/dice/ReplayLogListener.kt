/*
 * Callback that only logs each message it receives at error level.
 */
package com.pririren.jhsq.dice

import android.util.Log

class ReplayLogListener : (String) -> Unit {
    override fun invoke(message: String) {
        Log.e("--再来一次", message)
    }
}
