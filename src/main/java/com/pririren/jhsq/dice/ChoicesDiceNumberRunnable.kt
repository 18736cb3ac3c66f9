package com.pririren.jhsq.dice

import android.widget.Toast

import com.pririren.jhsq.bean.ChoicesDiceNumber

/**
 * Tells the player the die count chosen in the room. Must run on the UI thread.
 */
class ChoicesDiceNumberRunnable(
    private val handler: SocketMessageHandler,
    private val choicesDiceNumber: ChoicesDiceNumber,
) : Runnable {
    override fun run() {
        Toast.makeText(handler.activity, "骰子个数：" + choicesDiceNumber.message.dicenumber, Toast.LENGTH_SHORT).show()
    }
}
