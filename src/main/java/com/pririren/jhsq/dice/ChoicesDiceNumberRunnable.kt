package com.pririren.jhsq.dice

import android.view.View
import android.widget.Toast

import com.pririren.jhsq.bean.ChoicesDiceNumber

/**
 * Tells the player the die count chosen in the room and hides the face views beyond it, so that the
 * next reveal shows only this round's dice. Must run on the UI thread.
 */
class ChoicesDiceNumberRunnable(
    private val handler: SocketMessageHandler,
    private val choicesDiceNumber: ChoicesDiceNumber,
) : Runnable {
    override fun run() {
        Toast.makeText(handler.activity, "骰子个数：" + choicesDiceNumber.message.dicenumber, Toast.LENGTH_SHORT).show()
        handler.activity.type6.drop(choicesDiceNumber.message.dicenumber.toInt())
            .forEach { handler.activity.findViewById<View>(it).visibility = View.GONE }
    }
}
