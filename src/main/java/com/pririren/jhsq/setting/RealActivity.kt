/*
 * Pressing submit shows a toast that the submission awaits review and then closes the screen;
 * nothing is read from the layout or sent anywhere here.
 */
package com.pririren.jhsq.setting

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.utils.ToastUtils
import com.pririren.jhsq.widget.ActionBar

class RealActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real)
        StatusBarUtil.setColor(this, Color.TRANSPARENT)

        findViewById<ActionBar>(R.id.actionbar).setBackClick { finish() }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            ToastUtils.showShortToast(this, "提交成功，等待审核")
            finish()
        }
    }
}
