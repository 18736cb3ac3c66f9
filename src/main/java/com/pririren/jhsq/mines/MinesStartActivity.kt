/*
 * Launch screen for the mines game: the action bar's back control finishes it, and the start image
 * opens MinesSweeperActivity on top, so returning lands here again.
 */
package com.pririren.jhsq.mines

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.widget.ActionBar

class MinesStartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mines_sweeper)
        // Alpha 0 leaves the translucent status bar fully see-through.
        StatusBarUtil.setTranslucent(this, 0)
        findViewById<ActionBar>(R.id.actionbar).setBackClick{finish()}
        findViewById<ImageView>(R.id.start).setOnClickListener { startActivity(Intent(this, MinesSweeperActivity::class.java)) }
    }

}
