package com.pririren.jhsq.mines

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.pririren.jhsq.R
import com.pririren.jhsq.punish.PunishActivity

/**
 * 踩到地雷: the player either goes to the punishment screen (this dialog stays open behind it) or
 * takes the submit button, whose text and action the game sets after show().
 */
class PunishDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mines_punish_dialog)
        findViewById<TextView>(R.id.punish).setOnClickListener {
            context.startActivity(Intent(context, PunishActivity::class.java))
        }
    }

    fun setSubmitText(text: String, onClickListener: View.OnClickListener) {
        val submit = findViewById<TextView>(R.id.submit)
        submit.text = text
        submit.setOnClickListener(onClickListener)
    }
}
