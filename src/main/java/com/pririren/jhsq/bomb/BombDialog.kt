package com.pririren.jhsq.bomb

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.pririren.jhsq.R
import com.pririren.jhsq.punish.PunishActivity

/**
 * 炸弹爆炸: shows the punishment title the server draws, a restart button set by the game and a
 * button to the punishment screen (this dialog stays open behind it). Call the setters after show().
 */
class BombDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bomb_dialog)
        findViewById<TextView>(R.id.punish).setOnClickListener {
            context.startActivity(Intent(context, PunishActivity::class.java))
        }
    }

    fun setBombTitle(title: String) {
        findViewById<TextView>(R.id.bombtitle).text = title
    }

    fun setRestart(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.restart).setOnClickListener(onClickListener)
    }
}
