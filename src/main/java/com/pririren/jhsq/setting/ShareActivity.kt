/*
 * Loads a per-user share page into a WebView. The URL is built from the user_id of the UserBean
 * stored as JSON under "user" in Config.sharedPreferences.
 */
package com.pririren.jhsq.setting

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.widget.ActionBar

class ShareActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        StatusBarUtil.setTranslucent(this, 0)

        findViewById<ActionBar>(R.id.actionbar).setBackClick { finish() }
        val user = Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java)

        // With no stored user, getString returns an empty string and Gson's fromJson returns null.
        // The block is then skipped and the WebView loads nothing.
        user?.run {
            findViewById<WebView>(R.id.web).loadUrl("${Config.HJSQ}api/publicApi/share/user_id/${this.user_id}")
        }
    }
}
