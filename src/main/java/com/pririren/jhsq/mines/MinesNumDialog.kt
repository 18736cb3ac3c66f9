package com.pririren.jhsq.mines

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.pririren.jhsq.R

/**
 * 选择地雷数量. The slider's progress is the mine count; the setters look up views from the layout
 * set in onCreate, so call them after show().
 */
class MinesNumDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mines_num_dialog)
    }

    fun setOnChangeLisetener(listener: SeekBar.OnSeekBarChangeListener) {
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(listener)
    }

    fun getNumHint(): TextView {
        return findViewById(R.id.numhint)
    }

    fun getNum(): String {
        return findViewById<SeekBar>(R.id.seekbar).progress.toString()
    }

    fun setSubmit(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.submit).setOnClickListener(onClickListener)
    }
}
