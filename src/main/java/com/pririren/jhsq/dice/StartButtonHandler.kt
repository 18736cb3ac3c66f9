package com.pririren.jhsq.dice

import android.view.View

/**
 * Multiplayer start button: the player whose turn it is starts a new round (GameStartHandler);
 * any other player is told to wait for the next turn.
 */
class StartButtonHandler(val activity: DiceActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.isThisUser()) {
            GameStartHandler(this).invoke("")
        } else {
            activity.runOnUiThread(NextTurnToastRunnable(this))
        }
    }
}
