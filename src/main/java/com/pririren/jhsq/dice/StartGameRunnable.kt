package com.pririren.jhsq.dice

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pririren.jhsq.R
import com.pririren.jhsq.bean.SZStartGame

/**
 * A new round has started in the room: the cup is closed again, the dice hidden, and the player
 * named in the message is on turn. Must run on the UI thread.
 */
class StartGameRunnable(
    private val handler: SocketMessageHandler,
    private val szStartGame: SZStartGame,
) : Runnable {
    override fun run() {
        val activity = handler.activity
        activity.nextuid = szStartGame.message.user_id
        activity.isUp = false
        activity.findViewById<ImageView>(R.id.closeimg).visibility = View.VISIBLE
        activity.findViewById<ImageView>(R.id.openimg).visibility = View.GONE
        activity.findViewById<RelativeLayout>(R.id.gzbox).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.closebox).visibility = View.GONE
        activity.findViewById<TextView>(R.id.starthint).text = "摇一摇"
    }
}
