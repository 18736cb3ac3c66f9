/*
 * Shows one web page in a WebView below an ActionBar titled "找好玩", whose back button finishes the
 * activity. The page address comes from the "url" intent extra, which ZHWAdapter sets when a row
 * is tapped.
 */
package com.pririren.jhsq

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.widget.ActionBar

class ZHWWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_z_h_w_web)

        StatusBarUtil.setColor(this, Color.TRANSPARENT)
        findViewById<ActionBar>(R.id.titlebar).setTitle("找好玩")
        findViewById<ActionBar>(R.id.titlebar).setBackImg(R.mipmap.nav_icon_back)
        findViewById<ActionBar>(R.id.titlebar).setBackClick(View.OnClickListener {
            finish()
        })

        // With no "url" extra nothing is loaded and the WebView stays blank.
        var url = intent.getStringExtra("url")
        if (url != null) {
            findViewById<WebView>(R.id.web).loadUrl(url) //webView的地址
        }
    }
}
