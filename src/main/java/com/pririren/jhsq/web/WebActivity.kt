/*
 * Shows a web page in this screen. It first styles the shared ActionBar: the back tap closes the
 * screen, and it sets the back icon, black title and white bar. Then it reads the "title" and
 * "url" extras from the launching intent.
 */
package com.pririren.jhsq.web

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import kotlinx.android.synthetic.main.activity_web.*

/**
 * 用于打开网页链接
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        StatusBarUtil.setColor(this, Color.TRANSPARENT)
        actionbar.setBackClick(object : View.OnClickListener{
            override fun onClick(v: View?) {
             finish()
            }
        })
        actionbar.setBackImg(R.mipmap.nav_icon_back)
        actionbar.setTitleColor("#000000")
        actionbar.setMainColor("#ffffff")

        //装载链接
        var title = intent.getStringExtra("title")
        actionbar.setTitle(title.toString())
        var url = intent.getStringExtra("url")
        // The url is loaded only when the "url" extra is present; otherwise the web view is left
        // as it is.
        url?.let {
            web.loadUrl(it)
        }


    }
}
