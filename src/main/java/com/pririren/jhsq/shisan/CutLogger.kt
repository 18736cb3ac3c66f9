/*
 * Logs each message it is invoked with at error level under the tag "--".
 */
package com.pririren.jhsq.shisan

import android.util.Log

object CutLogger : (String)->Unit{
    override fun invoke(msg: String) {
        Log.e("--",msg)
    }
}
