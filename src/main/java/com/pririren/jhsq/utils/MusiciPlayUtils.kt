package com.pririren.jhsq.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

class MusiciPlayUtils {
    companion object {

        var mediaPlayer: MediaPlayer? = null

    }

    init {
        // A new instance keeps the player that is sounding, so stop() reaches it.
        if (mediaPlayer == null) mediaPlayer = MediaPlayer()
    }

    fun play(context: Context, mp3: Int) {
        // Each sound gets a new player, shared through the companion.
        mediaPlayer = MediaPlayer()
        mediaPlayer?.apply {
            // mp3 is a raw resource id resolved inside this app package.
            setDataSource(context, Uri.parse("android.resource://com.pririren.jhsq/" + mp3))
            prepare()
            start()
        }

    }

    fun stop() {
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
        }

    }


}
