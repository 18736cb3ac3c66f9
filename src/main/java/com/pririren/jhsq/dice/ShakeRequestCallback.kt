package com.pririren.jhsq.dice

import android.util.Log

/**
 * Reply to the shakeDice request. The cup is shaken again, so it is marked closed: the next
 * "openDice" message opens it instead of waiting.
 */
class ShakeRequestCallback(private val listener: DiceActivityGzClickListener) : (String) -> Unit {
    override fun invoke(result: String) {
        Log.e("--摇骰子", result)
        listener.activity.isUp = false
    }
}
