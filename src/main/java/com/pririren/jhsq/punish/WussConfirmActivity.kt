/*
 * Copies six string extras from the starting intent into the certificate's text views. The status
 * bar is made translucent, and the action bar's back button closes the screen.
 */
package com.pririren.jhsq.punish

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R

import kotlinx.android.synthetic.main.activity_wuss_confirm.*

/**
 * 认怂证书: shows the names, the number and the date filled in on WussOutActivity.
 */
class WussConfirmActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuss_confirm)
        // Alpha 0 makes the status bar fully transparent over the layout.
        StatusBarUtil.setTranslucent(this, 0)
        actionbar.setBackClick(View.OnClickListener { finish() })
        // The keys must match the ones the starting screen puts; a missing extra gives null, which
        // a TextView shows as empty text.
        fname.text = intent.getStringExtra("fname")
        yname.text = intent.getStringExtra("yname")
        num.text = intent.getStringExtra("num")
        year.text = intent.getStringExtra("year")
        month.text = intent.getStringExtra("month")
        date.text = intent.getStringExtra("date")
    }
}
